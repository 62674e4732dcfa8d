package com.alibaba.ariver.kernel.api.remote.internal;

import com.alibaba.ariver.kernel.api.annotation.Remote;
import com.alibaba.ariver.kernel.api.extension.Extension;
import com.alibaba.ariver.kernel.api.remote.RemoteControlManagement;

import java.lang.reflect.Method;

// Stand-in for the mini-app kernel's DefaultRemoteControlManagement: an extension call is remote when the method or the
// extension's class carries @Remote.
public class DefaultRemoteControlManagement implements RemoteControlManagement {
    @Override
    public boolean isRemoteExtension(Extension extension, Method action) {
        return hasRemoteAnnotation(extension, action);
    }

    protected boolean hasRemoteAnnotation(Extension extension, Method action) {
        return (action != null && action.isAnnotationPresent(Remote.class))
                || (extension != null && extension.getClass().isAnnotationPresent(Remote.class));
    }
}
