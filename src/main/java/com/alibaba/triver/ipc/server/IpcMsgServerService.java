/*
 * A bound service whose onBind hands every client the same IIpcChannel stub. Each message received
 * on it is logged by its biz and passed to the ServerMsgReceiver singleton.
 */
package com.alibaba.triver.ipc.server;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.alibaba.ariver.integration.ipc.server.ServerMsgReceiver;
import com.alibaba.ariver.kernel.api.IIpcChannel;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.kernel.ipc.IpcMessage;

/**
 * The main process's end of the IPC channel: the app processes bind to it and send their messages through the
 * channel it returns.
 */
public class IpcMsgServerService extends Service {
    private static final String TAG = "AriverInt:IpcMsgServerService";

    /**
     * One stub per service instance, so all bound processes share it; its methods run on binder
     * threads.
     */
    private final IIpcChannel.Stub channel = new IIpcChannel.Stub() {
        @Override
        public void sendMessage(IpcMessage msg) {
            RVLogger.d(TAG, "message " + (msg != null ? msg.biz : null));
            // Null messages are forwarded too; only the log line guards against null.
            ServerMsgReceiver.getInstance().handleMessage(msg);
        }

        @Override
        public boolean isFinishing() {
            // This end always reports that it is not finishing.
            return false;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return channel;
    }
}
