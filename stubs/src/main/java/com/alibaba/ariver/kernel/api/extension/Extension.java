package com.alibaba.ariver.kernel.api.extension;

// Stand-in for the mini-app kernel's Extension: an implementation of an extension point, told when it is registered and dropped.
public interface Extension {
    void onInitialized();

    void onFinalized();
}
