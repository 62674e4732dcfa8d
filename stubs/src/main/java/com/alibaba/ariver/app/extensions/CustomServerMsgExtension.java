package com.alibaba.ariver.app.extensions;

import com.alibaba.ariver.app.AppNode;
import com.alibaba.ariver.kernel.api.extension.Extension;
import com.alibaba.ariver.kernel.ipc.IpcMessage;

// Stand-in for the mini-app kernel's CustomServerMsgExtension: gets the custom messages the main process sends to an app.
public interface CustomServerMsgExtension extends Extension {
    void onGetMessage(AppNode appNode, IpcMessage message);
}
