package com.alibaba.ariver.kernel.api.extension;

import com.alibaba.ariver.kernel.api.invoke.ExtensionInvoker;

import java.util.List;

// Stand-in for the mini-app kernel's ExtensionCallback: follows one call on the extensions of a point.
public interface ExtensionCallback extends ExtensionInvoker.InvokeCallback {
    void onStart(List extensionList);

    void onComplete(Object result);

    void onException(Extension extension, Throwable t);

    void onFail(Throwable t);

    void onInterrupt(Extension extension);

    void onProgress(Extension extension, Object progress);
}
