package com.alibaba.ariver.app.ipc;

import android.os.Bundle;
import android.os.Message;

import com.alibaba.ariver.app.AppNode;
import com.alibaba.ariver.app.extensions.CustomServerMsgExtension;
import com.alibaba.ariver.integration.RVMain;
import com.alibaba.ariver.integration.ipc.server.RVAppRecord;
import com.alibaba.ariver.kernel.api.IIpcChannel;
import com.alibaba.ariver.kernel.api.extension.ExtensionPoint;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.kernel.ipc.IpcChannelManager;
import com.alibaba.ariver.kernel.ipc.IpcMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Stand-in for the mini-app kernel's IpcServerUtils: messages from the main process to an app's process. A message of a
// business goes over the app's client channel, or, without one (the app runs in this process), straight to the
// ClientMsgReceiver. A message without a business is for the app itself: the app's CustomServerMsgExtension extensions
// get it, and until the app exists (its container binds it to its record) it waits.
public class IpcServerUtils {
    private static final String TAG = "AriverKernel:IpcServer";
    private static final Map<Long, List<IpcMessage>> sPending = new HashMap<>();

    public static void sendMsgToClient(String appId, long startToken, int what, Bundle data) {
        IpcMessage msg = new IpcMessage(null, obtain(what, data));
        AppNode app;
        synchronized (sPending) {
            app = appOf(startToken);
            if (app == null) {
                RVLogger.d(TAG, "message " + what + " for " + appId + "/" + startToken + " waits for the app");
                List<IpcMessage> list = sPending.get(startToken);
                if (list == null) {
                    list = new ArrayList<>();
                    sPending.put(startToken, list);
                }
                list.add(msg);
                return;
            }
        }
        deliver(app, msg);
    }

    public static void sendMsgToClient(String appId, long startToken, int what, String biz, Bundle data) {
        IpcMessage msg = new IpcMessage(biz, obtain(what, data));
        IIpcChannel channel = IpcChannelManager.getInstance().getClientChannel(startToken);
        try {
            if (channel != null) {
                channel.sendMessage(msg);
            } else {
                ClientMsgReceiver.getInstance().handleMessage(msg);
            }
        } catch (Exception e) {
            RVLogger.e(TAG, "message " + biz + " " + what + " for " + appId + "/" + startToken + " error", e);
        }
    }

    /** The app of startToken exists now: the messages that waited for it are delivered. */
    public static void onAppCreated(long startToken) {
        List<IpcMessage> list;
        AppNode app;
        synchronized (sPending) {
            app = appOf(startToken);
            list = app != null ? sPending.remove(startToken) : null;
        }
        if (list != null) {
            for (IpcMessage msg : list) {
                deliver(app, msg);
            }
        }
    }

    private static AppNode appOf(long startToken) {
        RVAppRecord record = RVMain.getAppRecord(startToken);
        return record != null && record.getApp() instanceof AppNode ? (AppNode) record.getApp() : null;
    }

    private static void deliver(AppNode app, IpcMessage msg) {
        ExtensionPoint.as(CustomServerMsgExtension.class).node(app).create().onGetMessage(app, msg);
    }

    private static Message obtain(int what, Bundle data) {
        Message message = Message.obtain();
        message.what = what;
        message.setData(data);
        return message;
    }
}
