package com.alibaba.ariver.kernel.ipc;

import android.os.Message;

// Stand-in for the mini-app kernel's IpcMessage: a message between the main process and an app's, for one business.
public class IpcMessage {
    public String biz;
    public Message bizMsg;

    public IpcMessage(String biz, Message bizMsg) {
        this.biz = biz;
        this.bizMsg = bizMsg;
    }
}
