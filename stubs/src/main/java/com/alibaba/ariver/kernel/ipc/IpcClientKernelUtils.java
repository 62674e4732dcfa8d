package com.alibaba.ariver.kernel.ipc;

import android.os.Bundle;
import android.os.Message;

import com.alibaba.ariver.integration.ipc.server.ServerMsgReceiver;
import com.alibaba.ariver.kernel.api.IIpcChannel;
import com.alibaba.ariver.kernel.common.utils.RVLogger;

// Stand-in for the mini-app kernel's IpcClientKernelUtils: messages from an app's process to the main process, over the
// registered server channel; without one (the app runs in the main process) straight to the main process's receiver.
public class IpcClientKernelUtils {
    public static void sendMsgToServer(String biz, int what, Bundle data) {
        IIpcChannel channel = IpcChannelManager.getInstance().getServerChannel();
        Message msg = Message.obtain();
        msg.what = what;
        msg.setData(data);
        try {
            if (channel == null) {
                ServerMsgReceiver.getInstance().handleMessage(new IpcMessage(biz, msg));
                return;
            }
            channel.sendMessage(new IpcMessage(biz, msg));
        } catch (Exception e) {
            RVLogger.e("AriverKernel:IpcClient", "send " + biz + " " + what + " error", e);
        }
    }
}
