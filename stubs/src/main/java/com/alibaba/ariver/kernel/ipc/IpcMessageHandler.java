package com.alibaba.ariver.kernel.ipc;

// Stand-in for the mini-app kernel's IpcMessageHandler: handles the IpcMessages of one business.
public interface IpcMessageHandler {
    void handleMessage(IpcMessage msg);
}
