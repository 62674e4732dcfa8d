package com.alibaba.ariver.integration.ipc.server;

import com.alibaba.ariver.kernel.ipc.BizMsgReceiver;

// Stand-in for the mini-app kernel's receiver in the main process: the messages the apps' processes send (over the
// server channel, or directly when the app runs in the main process) go to the handler registered for their business.
public class ServerMsgReceiver extends BizMsgReceiver {
    private static final ServerMsgReceiver INSTANCE = new ServerMsgReceiver();

    private ServerMsgReceiver() {
        super("AriverKernel:ServerMsgReceiver");
    }

    public static ServerMsgReceiver getInstance() {
        return INSTANCE;
    }
}
