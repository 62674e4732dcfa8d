package com.alibaba.ariver.app.ipc;

import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.kernel.ipc.IpcMessage;
import com.alibaba.ariver.kernel.ipc.IpcMessageHandler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// Stand-in for the mini-app kernel's ClientMsgReceiver: receives the messages the main process sends to an app's process
// and hands each to the handler registered for its business (RVInitializer.registerBizHandler).
public class ClientMsgReceiver {
    private static final ClientMsgReceiver INSTANCE = new ClientMsgReceiver();
    private final Map<String, IpcMessageHandler> handlers = new ConcurrentHashMap<>();

    public static ClientMsgReceiver getInstance() {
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
            RVLogger.d("AriverKernel:ClientMsgReceiver", "no handler for " + (msg != null ? msg.biz : null));
            return;
        }
        handler.handleMessage(msg);
    }
}
