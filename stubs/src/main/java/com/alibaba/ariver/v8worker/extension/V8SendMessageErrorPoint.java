package com.alibaba.ariver.v8worker.extension;

import com.alibaba.ariver.kernel.api.extension.Extension;

// Stand-in for the kernel's V8SendMessageErrorPoint: told when a message to the worker fails.
public interface V8SendMessageErrorPoint extends Extension {
    void onSendMessageException(Throwable t, String appId);
}
