package com.alibaba.ariver.app;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.engine.api.EngineUtils;
import com.alibaba.ariver.engine.api.bridge.model.SendToRenderCallback;
import com.alibaba.fastjson.JSONObject;

// Stand-in for the mini-app kernel's AppUtils: sends an event to the active page of an app; without a page
// the callback gets an empty answer at once.
public class AppUtils {
    public static void sendToApp(App app, String action, JSONObject param, SendToRenderCallback callback) {
        if (app != null && app.getActivePage() != null && app.getActivePage().getRender() != null) {
            EngineUtils.sendToRender(app.getActivePage().getRender(), action, param, callback);
        } else if (callback != null) {
            callback.onCallBack(new JSONObject());
        }
    }
}
