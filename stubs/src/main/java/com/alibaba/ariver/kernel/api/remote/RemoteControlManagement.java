package com.alibaba.ariver.kernel.api.remote;

import com.alibaba.ariver.kernel.api.extension.Extension;

import java.lang.reflect.Method;

// Stand-in for the mini-app kernel's RemoteControlManagement: decides whether an extension call goes to another process.
public interface RemoteControlManagement {
    boolean isRemoteExtension(Extension extension, Method action);
}
