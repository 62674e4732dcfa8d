package com.alibaba.alibcprotocol.container;

import android.content.Context;

import com.alibaba.ariver.kernel.common.utils.RVLogger;

// Stand-in for the Baichuan protocol's AlibcContainerManager: would open a URL in the trade SDK's web container; no such
// container is here, so the request is logged.
public class AlibcContainerManager {
    private static final String TAG = "AlibcContainerManager";

    public static void loadUrl(String containerType, String url, String sessionId) {
        RVLogger.d(TAG, "loadUrl " + containerType + " " + url + " session " + sessionId);
    }

    public static void loadUrl(String containerType, String url, String sessionId, String webViewType, Context context) {
        RVLogger.d(TAG, "loadUrl " + containerType + "/" + webViewType + " " + url + " session " + sessionId);
    }
}
