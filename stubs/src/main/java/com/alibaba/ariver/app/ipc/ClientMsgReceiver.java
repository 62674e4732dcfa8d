package com.alibaba.ariver.app.ipc;

import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.kernel.ipc.IpcMessage;

// Stand-in for the mini-app kernel's ClientMsgReceiver: receives the messages the main process sends to an app's process.
// Every app runs in the main process here, so no business handler is registered and a message is only logged.
public class ClientMsgReceiver {
    private static final ClientMsgReceiver INSTANCE = new ClientMsgReceiver();

    public static ClientMsgReceiver getInstance() {
        return INSTANCE;
    }

    public void handleMessage(IpcMessage msg) {
        RVLogger.d("AriverKernel:ClientMsgReceiver", "message for " + (msg != null ? msg.biz : null));
    }
}
