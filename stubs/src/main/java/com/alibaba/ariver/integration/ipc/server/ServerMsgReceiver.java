package com.alibaba.ariver.integration.ipc.server;

import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.kernel.ipc.IpcMessage;
import com.alibaba.ariver.kernel.ipc.IpcMessageHandler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// Stand-in for the mini-app kernel's receiver in the main process: the messages the apps' processes send (over the
// server channel, or directly when the app runs in the main process) go to the handler registered for their business.
public class ServerMsgReceiver {
    private static final ServerMsgReceiver INSTANCE = new ServerMsgReceiver();
    private final Map<String, IpcMessageHandler> handlers = new ConcurrentHashMap<>();

    public static ServerMsgReceiver getInstance() {
        return INSTANCE;
    }

    public void registerBizHandler(String biz, IpcMessageHandler handler) {
        if (handler != null) {
            handlers.put(biz, handler);
        }
    }

    public void handleMessage(IpcMessage msg) {
        IpcMessageHandler handler = msg != null && msg.biz != null ? handlers.get(msg.biz) : null;
        if (handler == null) {
            RVLogger.d("AriverKernel:ServerMsgReceiver", "no handler for " + (msg != null ? msg.biz : null));
            return;
        }
        handler.handleMessage(msg);
    }
}
