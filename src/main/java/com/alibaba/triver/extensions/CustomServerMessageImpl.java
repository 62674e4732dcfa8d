/*
 * Handles an IPC message that arrives for an app node. It reads the subtype from the message's
 * data bundle. For the prefetch subtype, it unpacks the app info, URL, start token and start
 * parameters and passes them to the preload extension point's dataPrefetch. Any exception during
 * handling is caught and logged, so a malformed message does not reach the caller.
 */
package com.alibaba.triver.extensions;

import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;

import com.alibaba.ariver.app.AppNode;
import com.alibaba.ariver.app.extensions.CustomServerMsgExtension;
import com.alibaba.ariver.kernel.api.extension.ExtensionPoint;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.kernel.ipc.IpcMessage;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.triver.point.OnPreloadPoint;

/**
 * 接收服务端IPC消息
 */
public class CustomServerMessageImpl implements CustomServerMsgExtension {

    private static final String TAG = "CustomServerMessageImpl";

    // 消息subType
    public static final String SUBTYPE = "customServerMsgSubtype";

    // 消息类型：提前加载数据
    public static final int CUSTOM_SERVER_MSG_DATA_PREFETCH = 1;

    @Override
    public void onGetMessage(AppNode appNode, IpcMessage message) {
        try {
            Message bizMsg = message.bizMsg;
            RVLogger.d(TAG, "onGetMessage handle ipc msg: " + bizMsg.what + " " + bizMsg.arg1
                    + " data: " + bizMsg.getData()
                    + " fromPending: ");
            if (bizMsg != null) {
                Bundle bizMsgData = bizMsg.getData();
                // A missing subtype key reads as 0 from Bundle.getInt, which matches no case, so
                // such a message falls to default and is ignored.
                switch (bizMsgData.getInt(SUBTYPE)) {
                    case CUSTOM_SERVER_MSG_DATA_PREFETCH:
                        prefetchData(appNode, bizMsgData);
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            RVLogger.e(TAG, e);
        }
    }

    private void prefetchData(AppNode appNode, Bundle bizMsgData) {
        // Each value is read by a fixed key; an absent key gives null for the parcelable, URL and
        // bundle, and 0 for the token, as Bundle defaults do.
        Parcelable appInfo = bizMsgData.getParcelable("appInfo");
        String url = bizMsgData.getString("url");
        long startToken = bizMsgData.getLong("startToken");
        Bundle startParams = bizMsgData.getBundle("startParams");
        // Prefetch only runs when appInfo is an AppModel; a null or other Parcelable type skips it
        // without logging.
        if (appInfo instanceof AppModel) {
            ((OnPreloadPoint)ExtensionPoint.as(OnPreloadPoint.class)
                    .create())
                    .dataPrefetch(appNode, url, startToken, (AppModel) appInfo, startParams);
        }
    }

    @Override
    public void onInitialized() {

    }

    @Override
    public void onFinalized() {

    }
}
