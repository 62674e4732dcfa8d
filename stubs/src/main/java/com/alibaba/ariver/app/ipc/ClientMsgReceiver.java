package com.alibaba.ariver.app.ipc;

import com.alibaba.ariver.kernel.ipc.BizMsgReceiver;

// Stand-in for the mini-app kernel's ClientMsgReceiver: receives the messages the main process sends to an app's process
// and hands each to the handler registered for its business (RVInitializer.registerBizHandler).
public class ClientMsgReceiver extends BizMsgReceiver {
    private static final ClientMsgReceiver INSTANCE = new ClientMsgReceiver();

    private ClientMsgReceiver() {
        super("AriverKernel:ClientMsgReceiver");
    }

    public static ClientMsgReceiver getInstance() {
        return INSTANCE;
    }
}
