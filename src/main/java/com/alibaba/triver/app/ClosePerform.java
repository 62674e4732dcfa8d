/*
 * Handles a back or close request in two stages: handleGoBack sends a closeWindow event to the
 * app, and the app's reply either stops the close or lets the subclass's performGoBack run on the
 * UI executor. One CloseEventCallback holds the shared state, a pending flag and the last send
 * time. A request made while a reply is pending, or within 500 ms of the last send, skips the
 * event and goes back at once. The app can block the close only when its id is on the
 * closeWindowAccessList whitelist config, and that check is cached after the first reply.
 */
package com.alibaba.triver.app;

import android.text.TextUtils;

import com.alibaba.ariver.app.AppUtils;
import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.engine.api.bridge.model.GoBackCallback;
import com.alibaba.ariver.engine.api.bridge.model.SendToRenderCallback;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.service.executor.RVExecutorService;
import com.alibaba.ariver.kernel.common.utils.JSONUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.proxy.IConfigProxy;
import com.alibaba.triver.utils.CommonUtils;

import java.util.Map;

public abstract class ClosePerform {

    private static final String TAG = "AriverEngine:ClosePerform";
    private App app;
    private AppModel appModel;
    private ClosePerform.CloseEventCallback closeCallback;
    /**
     * Cached result of isInterceptBackEnabled. It stays null until the first reply, and after that
     * the config is not read again by this instance.
     */
    private java.lang.Boolean closeWindowAccessEnabled = null;

    public ClosePerform(App app) {
        closeCallback = new CloseEventCallback();
        this.app = app;
        if (this.app != null) {
            appModel = app.getData(AppModel.class);
        }
    }

    public class CloseEventCallback implements SendToRenderCallback {

        /**
         * Set when closeWindow is sent and cleared by the reply. If no reply arrives it stays
         * true, so later requests take the direct go-back path.
         */
        public boolean waitingForPrevent = false;
        public long lastCloseTime = 0;
        public GoBackCallback goBackCallback;

        public void setGoBackCallback(GoBackCallback goBackCallback) {
            this.goBackCallback = goBackCallback;
        }

        @Override
        public void onCallBack(JSONObject data) {
            // Cleared before any early return, so a reply that prevents the close still lets the
            // next request send the event again.
            waitingForPrevent = false;
            if (!CommonUtils.unableCloseWindowEventIntercept()) {
                // Either key set to true counts as a prevent, and a missing key reads as false.
                boolean prevent = JSONUtils.getBoolean(data, "prevent", false) || JSONUtils.getBoolean(data, "prevented", false);
                if (closeWindowAccessEnabled == null) {
                    closeWindowAccessEnabled = isInterceptBackEnabled();
                }
                RVLogger.d(TAG, "closeWindow event prevent " + prevent + " with cfgOpen: " + closeWindowAccessEnabled);
                // A prevent only takes effect for whitelisted apps. For any other app the close
                // proceeds as if no prevent had been sent.
                if (prevent && closeWindowAccessEnabled) {
                    return;
                }
            }
            RVProxy.get(RVExecutorService.class).getExecutor(ExecutorType.UI).execute(new Runnable() {
                @Override
                public void run() {
                    performGoBack(goBackCallback);
                }
            });
        }
    }

    /**
     * Returns true only when the app id is an element of the JSON array string
     * closeWindowAccessList in the triver_white_list_config group. A null app, missing group,
     * empty string, unparsable JSON or any exception yields false.
     */
    protected boolean isInterceptBackEnabled() {
        if (app == null) {
            return false;
        }
        try {
            Map configs = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_white_list_config");
            if (configs == null) {
                return false;
            }

            String closeWindowAccessListStr = (String) configs.get("closeWindowAccessList");
            if (TextUtils.isEmpty(closeWindowAccessListStr)) {
                return false;
            }

            JSONArray closeWindowAccessList = JSON.parseArray(closeWindowAccessListStr);
            if (closeWindowAccessList == null) {
                return false;
            }

            return closeWindowAccessList.contains(app.getAppId());
        } catch (Exception e) {
            RVLogger.e("Triver:CloseWindowPerform", "enableInterceptBack() getAccessList error", e);
        }

        return false;
    }

    protected abstract void performGoBack(GoBackCallback goBackCallback);

    /**
     * Sends closeWindow to the app when no event is pending and more than 500 ms have passed
     * since the last one; otherwise goes back directly.
     */
    public void handleGoBack(GoBackCallback goBackCallback) {
        // Example: a call at time T sends the event. A call at T+200 ms, or any call before the
        // reply, goes back directly. After the reply, a call at T+600 ms sends the event again.
        long curTime = System.currentTimeMillis();
        final boolean noApp = !closeCallback.waitingForPrevent;
        final boolean overTime = curTime - closeCallback.lastCloseTime > 500;
        if (noApp && overTime) {
            RVLogger.d(TAG, "send closeWindow event to bridge!");
            closeCallback.waitingForPrevent = true;
            closeCallback.lastCloseTime = curTime;

            // Stored before sending, so the reply handler has the callback to pass to
            // performGoBack.
            closeCallback.setGoBackCallback(goBackCallback);

            sendCloseWindowToApp();
        } else {
            RVLogger.d(TAG, "ignore bridge, perform exit!");
            performGoBack(goBackCallback);
        }
    }

    private void sendCloseWindowToApp() {
        // The reply is forwarded to the shared closeCallback, which owns the pending state.
        AppUtils.sendToApp(app, "closeWindow", null, new SendToRenderCallback() {
            @Override
            public void onCallBack(JSONObject data) {
                if (closeCallback != null) {
                    closeCallback.onCallBack(data);
                }
            }
        });
    }
}
