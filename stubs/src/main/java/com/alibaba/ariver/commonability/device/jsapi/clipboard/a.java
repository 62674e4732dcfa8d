package com.alibaba.ariver.commonability.device.jsapi.clipboard;

// Stand-in for the mini-app kernel's clipboard text handler (obfuscated name as its callers use it).
public interface a {
}
