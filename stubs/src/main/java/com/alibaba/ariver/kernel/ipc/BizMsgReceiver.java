package com.alibaba.ariver.kernel.ipc;

import com.alibaba.ariver.kernel.common.utils.RVLogger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// Part of the kernel stand-in: what the main process's and an app process's message receivers share, handing each
// message to the handler registered for its business.
public class BizMsgReceiver {
    private final String tag;
    private final Map<String, IpcMessageHandler> handlers = new ConcurrentHashMap<>();

    protected BizMsgReceiver(String tag) {
        this.tag = tag;
    }

    public void registerBizHandler(String biz, IpcMessageHandler handler) {
        if (handler != null) {
            handlers.put(biz, handler);
        }
    }

    public void handleMessage(IpcMessage msg) {
        IpcMessageHandler handler = msg != null && msg.biz != null ? handlers.get(msg.biz) : null;
        if (handler == null) {
            RVLogger.d(tag, "no handler for " + (msg != null ? msg.biz : null));
            return;
        }
        handler.handleMessage(msg);
    }
}
