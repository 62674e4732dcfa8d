package com.alibaba.ariver.commonability.device.jsapi.contact;

// Stand-in for the mini-app kernel's add-contact dialog (obfuscated name as its callers use it).
public interface b {
}
