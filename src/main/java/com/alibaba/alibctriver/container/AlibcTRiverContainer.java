/*
 * Mini-app container driven by the trade protocol layer. initContainer stores the trade context
 * and reports the SDK init outcome to the container callback. The runTask overloads either render
 * a component into a FragmentActivity or open a page through the AlibcTRiver singleton. Each
 * successful render or open records the same container-load counter with the container tag, the
 * URL and a fixed container type. The RouteRequest overload reads the context saved by
 * initContainer, so before that call it only logs. Several lifecycle methods and two runTask
 * overloads have empty bodies.
 */
package com.alibaba.alibctriver.container;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import com.alibaba.alibcprotocol.base.AlibcTradeContext;
import com.alibaba.alibcprotocol.callback.AlibcComponentReRenderCallback;
import com.alibaba.alibcprotocol.container.AlibcBaseContainer;
import com.alibaba.alibcprotocol.container.callback.AlibcContainerCallback;
import com.alibaba.alibcprotocol.jsbridge.callback.AlibcPluginCallback;
import com.alibaba.alibcprotocol.route.RouteRequest;
import com.alibaba.alibctriver.AlibcTRiver;
import com.alibaba.baichuan.trade.common.ut.AlibcUserTracker;
import com.alibaba.baichuan.trade.common.utils.AlibcLogger;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class AlibcTRiverContainer implements AlibcBaseContainer {
    private static final String TAG = AlibcTRiverContainer.class.getSimpleName();
    /**
     * Set by initContainer and read by the RouteRequest runTask to find a Context or Activity to
     * open the page from.
     */
    private AlibcTradeContext context;
    /**
     * Returned by getContainerTag, and sent as urlType in every load counter.
     */
    private static final String CONTAINER_TAG = "miniapp";

    @Override
    public String getContainerTag() {
        return CONTAINER_TAG;
    }

    public void reload() {
    }

    public void goBack(boolean sendClose) {

    }

    public void closeContainer() {

    }

    /**
     * Init runs unless extParams holds a Boolean false under initTriver. A missing key, a
     * non-Boolean value or true all keep needExe true. When needExe is false, neither callback
     * method is called.
     */
    public void initContainer(AlibcTradeContext context, AlibcPluginCallback callback, AlibcContainerCallback containerCallback) {
        this.context = context;
        boolean needExe = true;
        // Any exception while reading extParams is logged, and init proceeds as if the flag were
        // absent.
        try {
            Map map = context.extParams;
            if (null != map) {
                Object value = map.get("initTriver");
                if (value instanceof Boolean) {
                    Boolean eb = (Boolean) value;
                    if (!eb) {
                        needExe = false;
                    }

                }
            }
        } catch (Throwable e) {
            AlibcLogger.e(TAG, "parse init triver param exception: " + e.getMessage());
        }
        if (needExe) {
            // Any status other than 1 is reported as success.
            AlibcTRiver.InitResult r = AlibcTRiver.getInstance().getInitResult();
            // status 1 means the SDK failed to initialize
            if (1 == r.status) {
                containerCallback.onInitFail(7, "\u5c0f\u7a0b\u5e8fSDK\u521d\u59cb\u5316\u5931\u8d25");
                //埋点
                Map<String, String> params = new HashMap<String, String>();
                params.put("errorCode", String.valueOf(r.errorCode));
                params.put("errorMsg", r.errorMsg);
                AlibcLogger.saveLog("baichuan", "TRIVER_INIT_FAIL", "TRIVER_SDK_INIT", "triver init fail", params, "error");

            } else {
                containerCallback.onInitSuccess();
            }
        }
    }

    public void runTask(String url, String jsParam, Context rawContext) {

    }

    /**
     * Renders only when a callback is given and the global trade context holds a FragmentActivity;
     * otherwise nothing is rendered or counted. This overload reads
     * AlibcTradeContext.getInstance() rather than the context saved by initContainer.
     */
    public void runTask(String url, AlibcComponentReRenderCallback callback) {
        if (null != callback) {
            Context context = AlibcTradeContext.getInstance().context;
            if (context instanceof FragmentActivity) {
                FragmentActivity activity = (FragmentActivity) context;
                AlibcTRiver.getInstance().renderComponent(activity, Uri.parse(url), callback);

                JSONObject params = new JSONObject();
                params.put("urlType", getContainerTag());
                params.put("originalUrl", url);
                params.put("containerType", "miniapp");

                AlibcUserTracker.getInstance().trackCounter("api_containerLoad_aliTradesdk", 1, params);
            }
        }
    }

    public void runTask(String url, String jsParam) {

    }

    /**
     * Prefers the Context held by the stored trade context. Only when that is null does it fall
     * back to mActivity, then mRawActivity, and it opens nothing if both give null. The counter
     * records routeUrl, not targetUrl.
     */
    public void runTask(RouteRequest request, String routeUrl, String targetUrl) {
        AlibcLogger.i(TAG, "the target load url: " + routeUrl);
        if (null != context) {
            Activity ele = null;
            if (null != context.context) {
                AlibcLogger.i(TAG, "context: load triver page");
                AlibcTRiver.getInstance().openPage(context.context, routeUrl, targetUrl);
                //埋点上报
                JSONObject params = new JSONObject();
                params.put("urlType", getContainerTag());
                params.put("originalUrl", routeUrl);
                params.put("containerType", "miniapp");

                AlibcUserTracker.getInstance().trackCounter("api_containerLoad_aliTradesdk", 1, params);
            } else {
                if (null != context.mActivity) {
                    // A null result from get() moves the lookup on to mRawActivity.
                    ele = (Activity) context.mActivity.get();
                }
                if (null == ele) {
                    if (null != context.mRawActivity) {
                        ele = (Activity) context.mRawActivity.get();
                    }
                }
                if (null != ele) {
                    AlibcLogger.i(TAG, "activity: load triver page");
                    AlibcTRiver.getInstance().openPage(ele, routeUrl, targetUrl);
                    //埋点上报
                    JSONObject params = new JSONObject();
                    params.put("urlType", getContainerTag());
                    params.put("originalUrl", routeUrl);
                    params.put("containerType", "miniapp");

                    AlibcUserTracker.getInstance().trackCounter("api_containerLoad_aliTradesdk", 1, params);
                }
            }
        }
    }
}
