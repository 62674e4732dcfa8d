package com.alibaba.ariver.app.ipc;

import android.os.Bundle;

import com.alibaba.ariver.kernel.common.utils.RVLogger;

// Stand-in for the mini-app kernel's IpcServerUtils: messages from the main process to an app's process. Here every app runs in
// one process, so a message has no client to reach and is only logged.
public class IpcServerUtils {
    public static void sendMsgToClient(String appId, long startToken, int what, Bundle data) {
        RVLogger.d("AriverKernel:IpcServer", "message " + what + " for " + appId + "/" + startToken);
    }

    public static void sendMsgToClient(String appId, long startToken, int what, String biz, Bundle data) {
        RVLogger.d("AriverKernel:IpcServer", "message " + biz + " " + what + " for " + appId + "/" + startToken);
    }
}
