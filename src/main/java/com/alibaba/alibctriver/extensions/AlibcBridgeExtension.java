/*
 * Exposes bridge actions to mini-app pages. They cover login through a login proxy, reading and
 * merging per-app override parameters kept in the app's start params under "triverOverParams",
 * link conversion and app jumps, opening outside URLs, and loading a per-app suite config. The
 * jump path runs from tbJumpNative, which classifies the URL by bizType. When the ad SDK exists it
 * converts the link on a background executor (executeAdConvertAndJump), then calls
 * navigateToTarget, which builds request params and ends in openApplink; that callback answers the
 * page and, on failure, loads a download page. tbRebate runs the same conversion but answers with
 * the converted URL instead of jumping. Each optional capability is gated on
 * AlibcSdkManager.verifySdkExist, and the suite config is cached on the App through app.setData.
 */
package com.alibaba.alibctriver.extensions;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.alibcprotocol.BCErrorEnum;
import com.alibaba.alibcprotocol.TRiverConstant;
import com.alibaba.alibcprotocol.base.AlibcProtocolConstant;
import com.alibaba.alibcprotocol.base.AlibcTradeContext;
import com.alibaba.alibcprotocol.base.AlibcUrlCheck;
import com.alibaba.alibcprotocol.business.ParseSclickBusiness;
import com.alibaba.alibcprotocol.business.TBLiteJudgeBusiness;
import com.alibaba.alibcprotocol.callback.AlibcLoginCallback;
import com.alibaba.alibcprotocol.callback.AppLinkOpenCallback;
import com.alibaba.alibcprotocol.callback.CpsCommitCallback;
import com.alibaba.alibcprotocol.container.AlibcContainerManager;
import com.alibaba.alibcprotocol.manager.AlibcSdkManager;
import com.alibaba.alibcprotocol.param.AlibcBizParams;
import com.alibaba.alibcprotocol.route.config.AlibcConfigService;
import com.alibaba.alibcprotocol.route.model.MiscDO;
import com.alibaba.alibcprotocol.route.proxy.IAlibcAdProxy;
import com.alibaba.alibcprotocol.route.proxy.IAlibcApplinkProxy;
import com.alibaba.alibcprotocol.route.proxy.IAlibcLoginProxy;
import com.alibaba.alibcprotocol.route.proxy.impl.AlibcProxy;
import com.alibaba.alibcprotocol.utils.AlibcProtocolUtils;
import com.alibaba.alibctriver.AlibcNavigateCenter;
import com.alibaba.alibctriver.constant.UrlPatterns;
import com.alibaba.alibctriver.util.AlibcTriverHelper;
import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.AppContext;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.mtop.IMtopProxy;
import com.alibaba.ariver.app.api.mtop.SendMtopParams;
import com.alibaba.ariver.app.api.mtop.SendMtopResponse;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeResponse;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingApiContext;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingCallback;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingNode;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingParam;
import com.alibaba.ariver.engine.api.bridge.model.ApiContext;
import com.alibaba.ariver.kernel.api.annotation.ActionFilter;
import com.alibaba.ariver.kernel.api.annotation.ThreadType;
import com.alibaba.ariver.kernel.api.extension.bridge.BridgeExtension;
import com.alibaba.ariver.kernel.api.security.Permission;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.baichuan.trade.common.executor.ExecutorManager;
import com.alibaba.baichuan.trade.common.mtop.NetworkRequestListener;
import com.alibaba.baichuan.trade.common.mtop.NetworkResponse;
import com.alibaba.baichuan.trade.common.ut.AlibcUserTracker;
import com.alibaba.baichuan.trade.common.ut.UserTrackUtils;
import com.alibaba.baichuan.trade.common.utils.AlibcLogger;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.triver.prefetch.mtop.MtopRequestCache;
import com.alibaba.triver.utils.PageUtils;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AlibcBridgeExtension implements BridgeExtension {

    private static final String TAG = AlibcBridgeExtension.class.getSimpleName();

    /**
     * Wraps the config JSON so it can be stored in App data keyed by this class. data may be null
     * when the response has an outer "data" object without an inner one, and sendSuiteConfig turns
     * that case into an empty object.
     */
    private static class SuiteConfig {
        JSONObject data;

        private SuiteConfig(JSONObject data) {
            this.data = data;
        }
    }

    /**
     * No setup or teardown is needed because the extension keeps no resources of its own.
     */
    @Override
    public void onInitialized() {

    }

    @Override
    public void onFinalized() {

    }

    @Override
    public Permission permit() {
        return null;
    }


    /**
     * 判断是否登录
     */
    @ActionFilter
    @ThreadType(ExecutorType.SYNC)
    public void tbIsLogin(@BindingCallback BridgeCallback callback) {
        // Each login action first asks AlibcSdkManager whether the login SDK is present, and only
        // then looks up the login proxy. Without the SDK it answers error -1 at once.
        if (AlibcSdkManager.getInstance().verifySdkExist("login_sdk")) {
            // The login state is read synchronously and answered as {"isLogin": true} or
            // {"isLogin": false}.
            boolean isLogin = ((IAlibcLoginProxy) AlibcProxy.get(IAlibcLoginProxy.class)).isLogin();
            JSONObject responseMap = new JSONObject();
            responseMap.put("isLogin", isLogin);
            callback.sendBridgeResponse(new BridgeResponse(responseMap));
        } else {
            callback.sendBridgeResponse(new BridgeResponse.Error(-1, "login sdk not exits"));
        }

    }


    /**
     * 进行登录
     */
    @ActionFilter
    @ThreadType(ExecutorType.SYNC)
    public void tbLogin(@BindingCallback BridgeCallback callback) {
        if (AlibcSdkManager.getInstance().verifySdkExist("login_sdk")) {
            ((IAlibcLoginProxy) AlibcProxy.get(IAlibcLoginProxy.class)).showLogin(new AlibcLoginCallback() {
                @Override
                public void onSuccess(String openId, String nickName) {
                    // The login UI answers asynchronously, so the bridge call stays pending until
                    // onSuccess or onFailure fires. openId is returned under "userId" and nickName
                    // under "nick".
                    JSONObject responseMap = new JSONObject();
                    responseMap.put("userId", openId);
                    responseMap.put("nick", nickName);
                    callback.sendBridgeResponse(new BridgeResponse(responseMap));
                }

                @Override
                public void onFailure(int errCode, String message) {
                    // Login failures pass the proxy's own errCode and message through unchanged.
                    callback.sendBridgeResponse(new BridgeResponse.Error(errCode, message));
                }
            });
        } else {
            callback.sendBridgeResponse(new BridgeResponse.Error(-1, "login sdk not exits"));
        }

    }


    /**
     * 进行退出
     */
    @ActionFilter
    @ThreadType(ExecutorType.SYNC)
    public void tbLogout(@BindingCallback BridgeCallback callback) {
        if (AlibcSdkManager.getInstance().verifySdkExist("login_sdk")) {
            ((IAlibcLoginProxy) AlibcProxy.get(IAlibcLoginProxy.class)).logout(new AlibcLoginCallback() {
                @Override
                public void onSuccess(String openId, String nickName) {
                    // Logout success ignores the openId and nickName arguments and answers the
                    // generic SUCCESS response.
                    callback.sendBridgeResponse(BridgeResponse.SUCCESS);
                }

                @Override
                public void onFailure(int errCode, String message) {
                    callback.sendBridgeResponse(BridgeResponse.newError(errCode, message));
                }
            });
        } else {
            callback.sendBridgeResponse(new BridgeResponse.Error(-1, "login sdk not exits"));
        }

    }

    /**
     * 获取Page参数
     */
    @ActionFilter
    @ThreadType(ExecutorType.SYNC)
    public void tbGetBizParam(@BindingCallback BridgeCallback callback, @BindingNode(Page.class) Page page) {
        // Reads the bundle that tbSetBizParam writes. It is null when the page, app or bundle is
        // absent, and the answer is then {}.
        Bundle overParams = getOverParams(page);
        JSONObject responseMap = new JSONObject();
        if (null != overParams) {
            Set<String> bundleKeys = overParams.keySet();
            if (null != bundleKeys && bundleKeys.size() > 0) {
                Iterator<String> it = bundleKeys.iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    // Every value is turned into text with String.valueOf, so a bundle int 5 comes
                    // back as "5". Entries with an empty key or a null value are dropped.
                    Object value = overParams.get(key);
                    if (!TextUtils.isEmpty(key) && null != value) {
                        responseMap.put(key, String.valueOf(value));
                    }
                }
            }
        }
        callback.sendBridgeResponse(new BridgeResponse(responseMap));

    }

    /**
     * 设置Page参数
     */

    @ActionFilter
    @ThreadType(ExecutorType.SYNC)
    public void tbSetBizParam(@BindingCallback BridgeCallback callback, @BindingNode(Page.class) Page page,
                             @BindingParam(name = "params")Map<String, String> params) {
        // Only a null map is rejected. An empty map is accepted and simply writes the existing
        // bundle back.
        if (null == params) {
            AlibcLogger.e(TAG, "params is empty");
            callback.sendBridgeResponse(new BridgeResponse.Error(-1, "params is empty"));
            return;
        }

        // New values are merged into the existing overrides rather than replacing them: keys
        // present in params overwrite, and all other keys stay.
        Bundle overParams = getOverParams(page);
        if (null == overParams) {
            overParams = new Bundle();
        }

        Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            String key = entry.getKey();
            String value = entry.getValue();

            // Entries with an empty key or empty value are skipped, so an empty string cannot
            // clear a key. For example {"a":"1","b":""} writes only "a".
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                overParams.putString(key, value);
            }
        }
        // Writing the bundle back into start params makes the values visible to tbGetBizParam,
        // parseRecoveryId and buildRequestParams. Unlike getOverParams, this line requires the
        // page to have an app.
        page.getApp().getStartParams().putBundle("triverOverParams", overParams);
        callback.sendBridgeResponse(BridgeResponse.SUCCESS);
    }

    /**
     * notify
     */
    @ActionFilter
    @ThreadType(ExecutorType.SYNC)
    public void bcNotify(@BindingParam(name = "name") String name,
                         @BindingParam(name = "content") Object content,
                         @BindingCallback BridgeCallback callback) {
        // Hands name and content to every listener registered in EventCenter.listenerSet, in the
        // set's iteration order, and is skipped when the set is null.
        Set<EventCenter.NotifyListener> listeners = EventCenter.listenerSet;
        if (null != listeners) {
            Iterator<EventCenter.NotifyListener> it = listeners.iterator();
            while (it.hasNext()) {
                EventCenter.NotifyListener listener = it.next();
                listener.onNotify(name, content);
            }
        }
    }

    @ActionFilter
    @ThreadType(ExecutorType.SYNC)
    public void bcGetPageUrl(@BindingNode(Page.class) Page page, @BindingCallback BridgeCallback callback) {
        // Both an empty URL and the literal text "null" count as missing and answer INVALID_PARAM.
        String url = PageUtils.getPageUrl(page);

        if (!TextUtils.isEmpty(url) && !"null".equals(url)) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("url", url);
            callback.sendBridgeResponse(new BridgeResponse(jsonObject));
        } else {
            callback.sendBridgeResponse(BridgeResponse.INVALID_PARAM);
        }

    }

    @ActionFilter
    @ThreadType(ExecutorType.SYNC)
    public void tbRebate(@BindingNode(Page.class) Page page, @BindingCallback BridgeCallback callback) {
        String url = PageUtils.getPageUrl(page);

        // Validates the current page URL, not a bridge parameter, using the same empty-or-"null"
        // rule as bcGetPageUrl.
        if (TextUtils.isEmpty(url) || "null".equals(url)) {
            callback.sendBridgeResponse(BridgeResponse.INVALID_PARAM);
            return;
        }

        // miniappFlag decides whether a clickId is fetched and appended. For non-mini-app URLs the
        // clickId is "" and the URL passes through unchanged.
        boolean miniappFlag = AlibcProtocolUtils.verifyMiniappUrl(url);
        String bizType = AlibcProtocolUtils.getBizType(url);
        Bundle params = getOverParams(page);
        // Only "detail" and "shop" URLs can be rebated, and this is checked before any ad SDK
        // work.
        if (!"detail".equals(bizType) && !"shop".equals(bizType)) {
            callback.sendBridgeResponse(new BridgeResponse.Error(-1, "url is not shop or detail"));
            return;
        }

        try {
            // pageUrl is passed as "", so for non-mini-app URLs the recoveryId can only come from
            // the override bundle.
            String recoveryId = parseRecoveryId(params, miniappFlag, url, "");
            String clickId = getClickId2(miniappFlag, url);
            // Example: a mini-app URL with clickId "c1" becomes that URL reassembled with
            // clickid=c1. A non-mini-app URL gets clickId "" and stays as it was.
            String clickUrl = appendClickId(miniappFlag, clickId, url);

            if (AlibcSdkManager.getInstance().verifySdkExist("ad_sdk")) {
                // Returns at once; the answer is sent later from the executor thread by
                // executeAdConvertAndRespond, in the converter's callback.
                executeAdConvertAndRespond(callback, miniappFlag, bizType, clickUrl, recoveryId, clickId);
            } else {
                callback.sendBridgeResponse(new BridgeResponse.Error(-1, "ad component not exist"));
            }
        } catch (Exception e) {
            // Exceptions from recoveryId parsing, the clickId proxy or URL reassembly all answer
            // -1 with the exception message.
            AlibcLogger.e(TAG, "[BridgeExtension]url is invalid");
            callback.sendBridgeResponse(new BridgeResponse.Error(-1, e.getMessage()));
        }

    }

    @ActionFilter
    @ThreadType(ExecutorType.SYNC)
    public void bcGetClickId(@BindingParam(name = "url") String url, @BindingCallback BridgeCallback callback) {

        // For non-mini-app URLs the clickId is always "". Otherwise it is whatever the ad proxy
        // returns, answered as {"clickId": value}.
        boolean miniappFlag = AlibcProtocolUtils.verifyMiniappUrl(url);
        try {
            String clickId = getClickId2(miniappFlag, url);
            callback.sendBridgeResponse(BridgeResponse.newValue("clickId", clickId));
        } catch (Exception e) {
            AlibcLogger.e(TAG, "get clickId fail: " + e.getMessage());
            callback.sendBridgeResponse(new BridgeResponse.Error(-1, "get clickId exception"));
        }
    }

    @ActionFilter
    @ThreadType(ExecutorType.SYNC)
    public void bcConvertUrl(@BindingParam(name = "url") String url,
                             @BindingParam(name = "params") Map<String, String> params,
                             @BindingCallback final BridgeCallback callback) {
        // Only url is checked. params goes to commitTaokeInfo exactly as the page sent it,
        // possibly null.
        if (TextUtils.isEmpty(url)) {
            AlibcLogger.e(TAG, "url is empty");
            callback.sendBridgeResponse(new BridgeResponse.Error(-1, "url is empty"));
            return;
        }

        ((IAlibcAdProxy) AlibcProxy.get(IAlibcAdProxy.class)).commitTaokeInfo(url, params, new CpsCommitCallback() {

            @Override
            public void onSuccess(Map<String, String> data) {
                // The result map is copied into a HashMap and wrapped as a JSONObject, so each key
                // of data becomes a top-level field of the response.
                callback.sendBridgeResponse(new BridgeResponse(new JSONObject(new HashMap<>(data))));
            }

            @Override
            public void onFail(String errorCode, String errorMessage) {
                AlibcLogger.e(TAG, "json parse exception: code = " + errorCode + ", msg = " + errorMessage);
                // The proxy's code and message are only logged. The page always sees -1 with a
                // fixed message.
                callback.sendBridgeResponse(new BridgeResponse.Error(-1, "convert service call fail"));
            }
        });

    }

    @ActionFilter
    @ThreadType(ExecutorType.SYNC)
    public void getApplinkKey(@BindingNode(Page.class) Page page, @BindingParam(name = "itemId") String itemId, @BindingCallback final BridgeCallback callback) {
        AlibcLogger.i(TAG, "itemId=" + itemId);

        // The item id must be non-empty and not the text "null" before any request is sent.
        if (TextUtils.isEmpty(itemId) || "null".equals(itemId)) {
            callback.sendBridgeResponse(BridgeResponse.INVALID_PARAM);
            return;
        }

        // The judge request carries only the itemId, and its outcome arrives on the listener
        // below.
        TBLiteJudgeBusiness business = new TBLiteJudgeBusiness();
        JSONObject params = new JSONObject();
        params.put("itemId", itemId);

        business.sendRequest(params, new NetworkRequestListener() {
            @Override
            public void onSuccess(int actionType, NetworkResponse response) {
                Map data = response.data;
                JSONObject json = new JSONObject();
                json.put("appType", "");
                callback.sendJSONResponse(json);
            }

            @Override
            public void onError(int actionType, NetworkResponse response) {
                Map data = response.data;
                // Any judge failure answers -1001, whatever the response contained.
                callback.sendBridgeResponse(new BridgeResponse.Error(-1001, "获取唤端类型为空"));
            }
        });

    }

    @ActionFilter
    @ThreadType(ExecutorType.SYNC)
    public void tbJumpNative(@BindingNode(Page.class) Page page, @BindingParam(name = "url") String url, @BindingParam(name = "linkKey") String linkKey, @BindingCallback final BridgeCallback callback) {
        AlibcLogger.i(TAG, "linkKey = " + linkKey + ", url = " + url);

        // Only url is validated. linkKey may be null and is passed on as the clientType request
        // param.
        if (TextUtils.isEmpty(url) || "null".equals(url)) {
            callback.sendBridgeResponse(BridgeResponse.INVALID_PARAM);
            return;
        }

        // The page URL serves only as a recoveryId source for non-mini-app targets in
        // parseRecoveryId.
        String pageUrl = PageUtils.getPageUrl(page);

        boolean miniappFlag = AlibcProtocolUtils.verifyMiniappUrl(url);


        String bizType = AlibcProtocolUtils.getBizType(url);
        Bundle params = getOverParams(page);
        // context is null when the page has no app or app context. It is passed on to the
        // navigators and the applink proxy as is.
        final Context context = getAppContext2(page);

        // recoveryId is computed once before branching, so every later asynchronous branch uses
        // the same value.
        String recoveryId = parseRecoveryId(params, miniappFlag, url, pageUrl);

        // There are three routes by bizType. "shop"/"detail" converts and then jumps. "taobaolite"
        // first asks a judge service for the app type. Anything else either resolves a click URL
        // through ParseSclickBusiness or jumps directly.
        if ("shop".equals(bizType) || "detail".equals(bizType)) {
            try {
                // buildClickUrl adds a clickid to mini-app URLs and rewrites shop_id for
                // non-mini-app shop URLs. Only the conversion path uses that result.
                String clickUrl = buildClickUrl(miniappFlag, url, bizType);
                if (AlibcSdkManager.getInstance().verifySdkExist("ad_sdk")) {
                    // With the ad SDK, the jump waits for conversion on the executor. Without it,
                    // the original url rather than clickUrl is opened, with convertFlag false.
                    executeAdConvertAndJump(callback, miniappFlag, bizType, clickUrl, recoveryId, context, linkKey, page);
                } else {
                    navigateToTarget(url, context, callback, miniappFlag, false, bizType, linkKey, page, recoveryId);
                }
            } catch (Exception e) {
                AlibcLogger.e(TAG, "found exception: " + e.getMessage());
            }
        } else if ("taobaolite".equals(bizType)) {
            try {
                // The item id is taken from the URL's "id" query parameter and normalized by
                // AlibcTriverHelper before it is sent to the judge service.
                Uri uri = Uri.parse(url);
                String itemId = uri.getQueryParameter("id");
                itemId = AlibcTriverHelper.normalizeItemId(itemId);
                TBLiteJudgeBusiness business = new TBLiteJudgeBusiness();
                JSONObject payload = new JSONObject();
                payload.put("itemId", itemId);

                business.sendRequest(payload, new NetworkRequestListener() {
                    @Override
                    public void onSuccess(int actionType, NetworkResponse response) {
                        try {
                            Map data = response.data;
                            // The app type is the "data" entry of the response, turned into text.
                            // It then replaces the caller's linkKey as the client key for
                            // conversion or navigation.
                            String appType = String.valueOf(data.get("data"));

                            if ("taobaolite".equals(appType)) {
                                // The click URL is rebuilt inside the callback, and the same
                                // ad-SDK check as the detail/shop route chooses between conversion
                                // and a direct jump.
                                String clickUrl = buildClickUrl(miniappFlag, url, bizType);

                                if (AlibcSdkManager.getInstance().verifySdkExist("ad_sdk")) {
                                    executeAdConvertAndJump(callback, miniappFlag, bizType, clickUrl, recoveryId, context, appType, page);
                                } else {
                                    navigateToTarget(url, context, callback, miniappFlag, false, bizType, appType, page, recoveryId);
                                }

                            } else {
                                String clickUrl = buildClickUrl(miniappFlag, url, bizType);
                                if (AlibcSdkManager.getInstance().verifySdkExist("ad_sdk")) {
                                    executeAdConvertAndJump(callback, miniappFlag, bizType, clickUrl, recoveryId, context, appType, page);
                                }else {
                                    navigateToTarget(url, context, callback, miniappFlag, false, bizType, appType, page, recoveryId);
                                }
                            }
                        } catch (Exception e) {
                            AlibcLogger.e(TAG, "found exception: " + e);
                        }
                    }

                    @Override
                    public void onError(int actionType, NetworkResponse response) {
                        // When the judge request fails, the caller's linkKey is kept and the same
                        // conversion-or-direct-jump choice is made.
                        String errorCode = response.errorCode;
                        String errorMsg = response.errorMsg;
                        AlibcLogger.e(TAG, "code=" + errorCode + ", msg=" + errorMsg);
                        try {
                            String clickUrl = buildClickUrl(miniappFlag, url, bizType);
                            if (AlibcSdkManager.getInstance().verifySdkExist("ad_sdk")) {
                                executeAdConvertAndJump(callback, miniappFlag, bizType, clickUrl, recoveryId, context, linkKey, page);
                            } else {
                                navigateToTarget(url, context, callback, miniappFlag, false, bizType, linkKey, page, recoveryId);
                            }

                        } catch (Exception e) {
                            AlibcLogger.e(TAG, "found exception: " + e);
                        }

                    }
                });

            } catch (Exception e) {

            }


        } else {
            // Only URLs matching SCLICK_URL_PATTERNS are resolved remotely. Every other URL of an
            // unrecognized bizType navigates directly with the caller's linkKey.
            if (AlibcUrlCheck.regularCheck(AlibcProtocolConstant.SCLICK_URL_PATTERNS, url)) {
                ParseSclickBusiness parseSclickBusiness = new ParseSclickBusiness();
                JSONObject params2 = new JSONObject();
                // floorId, invokerName and invokeType are fixed request values, and the target URL
                // travels inside variableMap.
                params2.put("floorId", "43676");
                Map<String, String> temp = new HashMap<String, String>();
                temp.put("invokerName", "baichuan");
                if (url.startsWith("https") || url.startsWith("http")) {
                    temp.put("url", url);
                } else {
                    temp.put("url", "https:" + url);
                }
                temp.put("invokeType","MTOP");
                // variableMap is sent as a JSON string rather than a nested object.
                params2.put("variableMap", JSONObject.toJSONString(temp));
                parseSclickBusiness.sendRequest(params2, new NetworkRequestListener() {
                    @Override
                    public void onSuccess(int actionType, NetworkResponse response) {
                        Map data = response.data;
                        // The client key starts as the caller's linkKey and is replaced only when
                        // a matching result entry is found.
                        String clientKey = linkKey;

                        if (null != data) {
                            try {
                                // The scan stops at the first resultList entry whose paramMap.ut
                                // equals "103" and switches the client key to "taobaolite". A
                                // missing list, wrong element types or other parse errors are
                                // logged and leave linkKey in place.
                                JSONArray objs = (JSONArray) data.get("resultList");
                                if (null != objs && objs.size() > 0) {
                                    Iterator<Object> it = objs.iterator();
                                    while (it.hasNext()) {
                                        JSONObject jsonObject = (JSONObject) it.next();
                                        JSONObject paramMap = jsonObject.getJSONObject("paramMap");
                                        if (null != paramMap) {
                                            String ut = paramMap.getString("ut");
                                            if ("103".equals(ut)) {
                                                clientKey = "taobaolite";
                                                break;
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                AlibcLogger.e(TAG, "parse exception: " + e);
                            }
                        }

                        // Navigation always follows the scan, with convertFlag false because no ad
                        // conversion ran on this route.
                        navigateToTarget(url, context, callback, miniappFlag, false, bizType, clientKey, page, recoveryId);
                    }

                    @Override
                    public void onError(int actionType, NetworkResponse response) {
                        String errorCode = response.errorCode;
                        String errorMsg = response.errorMsg;
                        AlibcLogger.e(TAG, "code=" + errorCode + ", msg=" + errorMsg);
                        // A failed resolve still navigates, using the caller's linkKey.
                        navigateToTarget(url, context, callback, miniappFlag, false, bizType, linkKey, page, recoveryId);

                    }
                });
            } else {
                // URLs of unrecognized bizType that are not click URLs are opened as given.
                navigateToTarget(url, context, callback, miniappFlag, false, bizType, linkKey, page, recoveryId);
            }
        }


    }

    @ActionFilter
    @ThreadType(ExecutorType.SYNC)
    public void bcNavigateToOutside(@BindingNode(Page.class) Page page,
                                    @BindingParam(name = "url") String url, @BindingCallback BridgeCallback callback) {
        Context context = getAppContext2(page);
        // Registered navigators are tried in list order. The first one whose openUrl returns true
        // claims the URL, and the action answers an info value without loading anything itself.
        List<AlibcNavigateCenter.IUrlNavigate> urlNavigates = AlibcNavigateCenter.getNavigateUrlList();
        for (AlibcNavigateCenter.IUrlNavigate urlNavigate: urlNavigates) {
            boolean isOpen = urlNavigate.openUrl(context, url);
            if (isOpen) {
                AlibcLogger.i(TAG, "url load by third app");
                callback.sendBridgeResponse(new BridgeResponse.NamedValue("info", "url load by third app"));
                return;
            }
        }

        AlibcLogger.i(TAG, "url load by default webview");
        // When no navigator claims the URL, the h5 container loads it using the app's sessionId.
        // sessionId stays "" only when the page, app or start params are absent.
        Bundle startParams = null;
        if (null != page && null != page.getApp()) {
            startParams = page.getApp().getStartParams();
        }

        String sessionId = "";
        if (null != startParams) {
            sessionId = startParams.getString("sessionId");
        }

        AlibcContainerManager.loadUrl("h5", url, sessionId,"thirdWebView", context);

    }

    @ActionFilter
    @ThreadType(ExecutorType.NETWORK)
    public void getAlibcSuiteConfig(@BindingNode(App.class) final App app, @BindingApiContext ApiContext context, @BindingCallback final BridgeCallback callback) {
        // The config is cached per App, so after the first success later calls answer from memory
        // without any network or prefetch lookup.
        SuiteConfig suiteConfig = app.getData(SuiteConfig.class);
        if (suiteConfig != null) {
            sendSuiteConfig(suiteConfig, callback);
            return;
        }

        try {
            // The endpoint comes from the remote config's misc extConfigApi. A missing misc object
            // or an empty value answers FORBIDDEN_ERROR.
            MiscDO miscDO = AlibcConfigService.getInstance().getConfig().getMisc();
            String extConfigApi = miscDO != null ? miscDO.getExtConfigApi() : "";

            if (TextUtils.isEmpty(extConfigApi)) {
                callback.sendBridgeResponse(BridgeResponse.FORBIDDEN_ERROR);
                return;
            }

            AppModel appModel = app.getData(AppModel.class);
            // The request's client id is the AppModel's appId, or "" when the app carries no
            // AppModel.
            String clientId =  null != appModel ? appModel.getAppId() : "";

            Uri uri = Uri.parse(extConfigApi);

            final SendMtopParams params = new SendMtopParams(clientId, app.getStartParams());
            params.api = uri.getHost();
            params.v = uri.getQueryParameter("version");
            params.addData("hostAppId", app.getAppId());


            long startPrefetchTime = System.currentTimeMillis();
            // The prefetch cache is keyed by api, version and the data map. A hit therefore needs
            // a prefetch made with the same hostAppId.
            String cacheData = MtopRequestCache.getCachedResponse(params.api, params.v, params.getDataMap());
            if (!TextUtils.isEmpty(cacheData)) {
                try {
                    // The config is expected at data.data of the payload, and OrderedField keeps
                    // its keys in the order they were sent. A parse failure falls through to the
                    // network request below.
                    JSONObject extConfig = JSON.parseObject(cacheData, Feature.OrderedField);
                    suiteConfig = new SuiteConfig(extConfig.getJSONObject("data").getJSONObject("data"));
                    app.setData(SuiteConfig.class, suiteConfig);
                    sendSuiteConfig(suiteConfig, callback);

                    // A cache hit is tracked as a successful alarm with its lookup time and appId.
                    long costTime = System.currentTimeMillis() - startPrefetchTime;
                    JSONObject dimension = new JSONObject();
                    dimension.put("costTime", String.valueOf(costTime));
                    dimension.put("appId", app.getAppId());
                    AlibcUserTracker.getInstance().trackAlarm(true, "api_suiteConfigPrefetch_Alibctriver", "", "", dimension);
                    return;
                } catch (Exception e) {

                }
            }

            // A miss, including cached data that failed to parse, is tracked before the network
            // request is made.
            long costTime = System.currentTimeMillis() - startPrefetchTime;
            JSONObject dimension = new JSONObject();
            dimension.put("costTime", String.valueOf(costTime));
            dimension.put("status", "miss");
            dimension.put("appId", app.getAppId());
            AlibcUserTracker.getInstance().trackAlarm(false, "api_suiteConfigPrefetch_Alibctriver", "code_miss", "missconfig", dimension);

            // The network request is made through the IMtopProxy from RVProxy. Without one the
            // action answers NOT_FOUND.
            IMtopProxy mtopProxy = RVProxy.get(IMtopProxy.class);


            if (mtopProxy != null) {
                mtopProxy.requestInnerAsync(params, new IMtopProxy.Callback() {
                    @Override
                    public void onResult(SendMtopResponse sendMtopResponse) {
                        // Success needs both the success flag and a non-empty body. The body is
                        // decoded as UTF-8 and parsed the same way as cached data.
                        if (sendMtopResponse.success && sendMtopResponse.data != null && sendMtopResponse.data.length > 0) {
                            String response = new String(sendMtopResponse.data, Charset.forName("UTF-8"));
                            if (!TextUtils.isEmpty(response)) {
                                try {
                                    JSONObject result = JSON.parseObject(response, Feature.OrderedField);
                                    SuiteConfig suiteConfig = new SuiteConfig(result.getJSONObject("data").getJSONObject("data"));
                                    // Storing the config on the App is what lets the early-return
                                    // path serve the next call.
                                    app.setData(SuiteConfig.class, suiteConfig);
                                    sendSuiteConfig(suiteConfig, callback);
                                } catch (Exception e) {
                                    callback.sendBridgeResponse(BridgeResponse.newError(-1, e.getMessage()));
                                }
                            }
                        } else {
                            // A failure answers -1 with the response body text when there is one,
                            // and otherwise with errorMsg.
                            if (sendMtopResponse.data != null) {
                                callback.sendBridgeResponse(BridgeResponse.newError(-1, new String(sendMtopResponse.data, Charset.forName("UTF-8"))));
                            } else {
                                callback.sendBridgeResponse(BridgeResponse.newError(-1, sendMtopResponse.errorMsg));
                            }

                        }
                    }
                });
            } else {
                callback.sendBridgeResponse(BridgeResponse.NOT_FOUND);
            }
        } catch (Exception e) {
            // Exceptions from the config lookup, URI parsing or parameter building answer -1 with
            // the exception message.
            RVLogger.e(TAG, "getSuiteConfig error", e);
            callback.sendBridgeResponse(BridgeResponse.newError(-1, e.getMessage()));
        }
    }

    /**
     * A null config or null data answers an empty JSON object rather than an error.
     */
    private void sendSuiteConfig(SuiteConfig suiteConfig, BridgeCallback callback) {
        if (suiteConfig != null && suiteConfig.data != null) {
            callback.sendJSONResponse(suiteConfig.data);
        } else {
            callback.sendJSONResponse(new JSONObject());
        }
    }

    /**
     * Lookup order: for mini-app targets the target URL's triver param; otherwise the page URL's,
     * skipped when the page URL is empty. If that is empty, the "recoveryId" entry of the override
     * bundle is used. Without a bundle the result is always "", even when a URL carries an id.
     */
    private String parseRecoveryId(Bundle params, boolean miniApp, String targetUrl, String pageUrl){
        String recoveryId = "";
        if (null != params) {
            if (miniApp) {
                recoveryId = AlibcProtocolUtils.parseTriverParam(targetUrl, "recoveryId");
            } else {
                if (!TextUtils.isEmpty(pageUrl)) {
                    recoveryId = AlibcProtocolUtils.parseTriverParam(pageUrl, "recoveryId");
                }
            }

            if (TextUtils.isEmpty(recoveryId)) {
                recoveryId = String.valueOf(params.get("recoveryId"));
            }
        }
        return recoveryId;
    }

    /**
     * Walks page, app, start params and the "triverOverParams" bundle with null checks, returning
     * null as soon as any link is missing.
     */
    private Bundle getOverParams(Page page){
        Bundle startParams = null;
        if (null != page && null != page.getApp()) {
            startParams = page.getApp().getStartParams();
        }

        Bundle overParams = null;
        if (null != startParams) {
            overParams = startParams.getBundle("triverOverParams");
        }

        return overParams;
    }

    /**
     * Returns the Android Context of the page's app, or null when the page, app or app context is
     * missing.
     */
    private Context getAppContext2(Page page){
        Context context = null;
        if (null != page && null != page.getApp()) {
            AppContext appContext = page.getApp().getAppContext();
            if (null != appContext) {
                context = appContext.getContext();
            }
        }
        return context;
    }

    /**
     * Only mini-app URLs get a clickId from the ad proxy. For every other URL this returns ""
     * without touching the proxy.
     */
    private String getClickId2(boolean miniappFlag, String url) {
        if (miniappFlag) {
            return ((IAlibcAdProxy) AlibcProxy.get(IAlibcAdProxy.class)).getClickId(url, true);
        } else {
            return "";
        }
    }

    /**
     * Example: a mini-app URL with clickId "c1" and bizType "detail" is reassembled with {clickid:
     * c1}, flag true and overMap {shop: "detail"}. A non-mini-app URL skips reassembly and goes
     * through replaceShopId instead.
     */
    private String buildClickUrl(boolean miniappFlag, String url, String bizType) {
        String clickId = getClickId2(miniappFlag, url);
        Map<String, Object> clickMap = new HashMap<String, Object>(16);
        if (!TextUtils.isEmpty(clickId)) {
            clickMap.put("clickid", clickId);
        }
        String clickUrl;
        if (miniappFlag) {
            Map<String, Object> overMap = new HashMap<String, Object>();
            overMap.put("shop", bizType);
            clickUrl = AlibcProtocolUtils.reAssembleUrl(url, clickMap, true, overMap);
        } else {
            clickUrl = replaceShopId(url, bizType);
        }
        return clickUrl;

    }

    /**
     * Only shop URLs with seller info in AlibcTradeContext are changed. The first
     * "shop_id=<digits>" becomes "user_id=<sellerId>", so "?shop_id=123&x=1" with seller "9" gives
     * "?user_id=9&x=1". A "shop_id" not followed by digits leaves the URL unchanged.
     */
    private String replaceShopId(String url, String bizType) {
        if ("shop".equals(bizType)) {
            AlibcBizParams bizParams = AlibcTradeContext.getInstance().bizParams;
            if (null != bizParams) {
                String userId = bizParams.getSellerId();
                if (url.contains("shop_id")) {
                    url = url.replaceFirst("shop_id=\\d+", "user_id=" + userId);
                }
            }
        }
        return url;
    }

    /**
     * The URL changes only for a mini-app URL with a non-empty clickId. Here reAssembleUrl gets
     * false and no override map, unlike buildClickUrl.
     */
    private String appendClickId(boolean miniappFlag, String clickId, String url) {
        if (!TextUtils.isEmpty(clickId)) {
            AlibcLogger.i(TAG, "clickid = " + clickId);

            Map<String, Object> params = new HashMap<String, Object>(16);
            params.put("clickid", clickId);

            if (miniappFlag) {
                url = AlibcProtocolUtils.reAssembleUrl(url, params, false, null);
            }
        }
        return url;
    }

    /**
     * Runs the conversion on the NORMAL task executor. start is taken before submission, so the
     * reported cost includes queue time as well as the conversion itself.
     */
    private void executeAdConvertAndJump(final BridgeCallback callback,
                                         final boolean miniappFlag, final String bizType, final String url, final String recoveryId, final Context context, final String linkKey,
                                         final Page page) {
        final long start = System.currentTimeMillis();
        ExecutorManager.getTaskExecutor(com.alibaba.baichuan.trade.common.executor.ExecutorType.NORMAL).execute(new Runnable() {
            @Override
            public void run() {
                final CpsCommitCallback cb = new CpsCommitCallback() {

                    @Override
                    public void onSuccess(Map<String, String> data) {
                        // A non-empty converted URL is navigated with convertFlag true. That
                        // changes the applink type and skips the mini-app-to-H5 step in
                        // navigateToTarget.
                        String convertUrl = data.get("url");
                        long dt = System.currentTimeMillis() - start;
                        String status = data.get("status");
                        AlibcLogger.i(TAG, "union convert success: " + " cost time = " + dt + ", url = " + convertUrl);
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("【方法名】", "tbJumpNative@executeAdConvert");
                        StringBuffer sb = new StringBuffer();
                        sb.append("url: " + url).append("\n").append("recoveryId: " + recoveryId).append("\n").append("bizType: " + bizType).append("\n").append("miniappType: " + miniappFlag);
                        map.put("【入参】", sb.toString());
                        map.put("【返回】", "result: " + JSON.toJSONString(data));
                        AlibcProtocolUtils.sendTraceLog(true, "baichuan", "BRIDGE_EXTENSION@EXECUTE_ADCONVERT_SUCCESS", "BC_API_CALL", "执行转链", map);

                        JSONObject dimensions = new JSONObject();
                        dimensions.put("originalUrl", url);
                        dimensions.put("resultUrl", convertUrl);
                        dimensions.put("status", status);
                        dimensions.put("costTime", String.valueOf(dt));
                        // The trace log is sent before navigation. The alarm dimensions record
                        // both the original and the converted URL, plus status and cost.
                        if (!TextUtils.isEmpty(convertUrl)) {
                            navigateToTarget(convertUrl, context, callback, miniappFlag, true, bizType, linkKey, page, recoveryId);
                            AlibcUserTracker.getInstance().trackAlarm(true, "taokeBiz_aliTradesdk", "", "", dimensions);
                        } else {
                            boolean status2 = false;
                            // With an empty converted URL the original url is always opened. The
                            // alarm counts as success only when status is "3" and the original url
                            // matches TUNION_URL_PATTERNS.
                            if ("3".equals(status)) {
                                if (AlibcUrlCheck.regularCheck(AlibcProtocolConstant.TUNION_URL_PATTERNS, url)) {
                                    status2 = true;
                                }
                            }
                            navigateToTarget(url, context, callback, miniappFlag, false, bizType, linkKey, page, recoveryId);
                            AlibcUserTracker.getInstance().trackAlarm(status2, "taokeBiz_aliTradesdk", "code_empty", "empty url", dimensions);

                        }
                    }

                    @Override
                    public void onFail(String errorCode, String errorMessage) {
                        AlibcLogger.e(TAG, "union convert fail: cost time = " + (System.currentTimeMillis() - start) + ", code = " + errorCode + ", msg = " + errorMessage);
                        long dt = System.currentTimeMillis() - start;
                        // 转链失败跳转原打开链接
                        navigateToTarget(url, context, callback, miniappFlag, false, bizType, linkKey, page, recoveryId);

                        // The failure alarm carries the converter's own errorCode and
                        // errorMessage, with the original URL and the elapsed time.
                        JSONObject dimensions = new JSONObject();
                        dimensions.put("originalUrl", url);
                        dimensions.put("costTime", String.valueOf(dt));

                        AlibcUserTracker.getInstance().trackAlarm(false, "taokeBiz_aliTradesdk", errorCode, errorMessage, dimensions);

                        Map<String, String> map = new HashMap<String, String>();
                        map.put("【方法名】", "tbJumpNative@executeAdConvert");
                        StringBuffer sb = new StringBuffer();
                        sb.append("url: " + url).append("\n").append("recoveryId: " + recoveryId).append("\n").append("bizType: " + bizType).append("\n").append("miniappType: " + miniappFlag);
                        map.put("【入参】", sb.toString());
                        StringBuffer sb2 = sb = new StringBuffer();
                        sb2.append("code: " + errorCode).append("\n").append("msg: " + errorMessage);
                        map.put("【返回】", sb2.toString());
                        // BC1007 tags this trace entry as a conversion failure so it can be told
                        // apart from the success entry above.
                        map.put("错误码", "BC1007");
                        AlibcProtocolUtils.sendTraceLog(false, "baichuan", "BRIDGE_EXTENSION@EXECUTE_ADCONVERT_FAIL", "BC_API_CALL", "执行转链", map);
                    }
                };

                ((IAlibcAdProxy) AlibcProxy.get(IAlibcAdProxy.class)).executeConvert(miniappFlag, bizType, url, recoveryId, cb);
            }
        });

    }

    /**
     * Same executor and timing as executeAdConvertAndJump, but the converted link is answered to
     * the page as JSON instead of being opened.
     */
    private void executeAdConvertAndRespond(final BridgeCallback callback,
                                            final boolean miniappFlag, final String bizType, final String originUrl, final String recoveryId, final String clickId) {
        final long start = System.currentTimeMillis();
        ExecutorManager.getTaskExecutor(com.alibaba.baichuan.trade.common.executor.ExecutorType.NORMAL).execute(new Runnable() {
            @Override
            public void run() {
                final CpsCommitCallback cb = new CpsCommitCallback() {

                    @Override
                    public void onSuccess(Map<String, String> data) {
                        long dt = System.currentTimeMillis() - start;

                        // ConvertResult collects the status, final URL and validity that
                        // buildConvertResult derives, and these are reused for the alarm
                        // dimensions.
                        ConvertResult result = new ConvertResult(originUrl);
                        JSONObject respJson = buildConvertResult(data, clickId, result);
                        callback.sendBridgeResponse(new BridgeResponse(respJson));

                        // BC_LINK_CODE is a shared static bit set. OR-ing adds the
                        // DETAIL_CPS_LAUNCH bit without clearing others, and this happens on every
                        // success, including when the URL fell back to the original.
                        TRiverConstant.BC_LINK_CODE = TRiverConstant.BC_LINK_CODE | BCErrorEnum.DETAIL_CPS_LAUNCH.getValue();

                        Map<String, String> map = new HashMap<String, String>();
                        map.put("【方法名】", "tbRebate@executeAdConvert");
                        StringBuffer sb = new StringBuffer();
                        sb.append("url: " + originUrl).append("\n").append("recoveryId: " + recoveryId).append("\n").append("bizType: " + bizType).append("\n").append("miniappType: " + miniappFlag);
                        map.put("【入参】", sb.toString());
                        map.put("【返回】", "result: " + respJson.toJSONString());
                        AlibcProtocolUtils.sendTraceLog(true, "baichuan", "BRIDGE_EXTENSION@EXECUTE_ADCONVERT_SUCCESS", "BC_API_CALL", "执行转链", map);

                        JSONObject dimensions = new JSONObject();
                        dimensions.put("originalUrl", result.originalUrl);
                        dimensions.put("resultUrl", result.resultUrl);
                        dimensions.put("status", result.status);
                        dimensions.put("costTime", String.valueOf(dt));

                        // The alarm outcome equals result.valid, and an invalid result is reported
                        // with code "code_empty".
                        AlibcUserTracker.getInstance().trackAlarm(result.valid, "taokeBiz_aliTradesdk", result.valid ? "" : "code_empty", "", dimensions);
                    }

                    @Override
                    public void onFail(String errorCode, String errorMessage) {
                        AlibcLogger.e(TAG, "union convert fail: code = " + errorCode + ", msg = " + errorMessage);
                        // A failed conversion still answers a normal response built from the
                        // original URL, so the page receives the same shape as on success.
                        JSONObject respJson = buildFallbackResponse(clickId, originUrl);
                        callback.sendBridgeResponse(new BridgeResponse(respJson));

                        long dt = System.currentTimeMillis() - start;

                        // 失败埋点
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("【方法名】", "AlibcBridgeExtension@executeAdConvert");
                        StringBuffer sb = new StringBuffer();
                        sb.append("url: " + originUrl).append("\n").append("recoveryId: " + recoveryId).append("\n").append("bizType: " + bizType).append("\n").append("miniappType: " + miniappFlag);
                        map.put("【入参】", sb.toString());
                        StringBuffer sb2 = sb = new StringBuffer();
                        sb2.append("code: " + errorCode).append("\n").append("msg: " + errorMessage);
                        map.put("【返回】", sb2.toString());
                        map.put("错误码", "BC1007");
                        AlibcProtocolUtils.sendTraceLog(false, "baichuan", "BRIDGE_EXTENSION@EXECUTE_ADCONVERT_FAIL", "BC_API_CALL", "执行转链", map);

                        JSONObject dimensions = new JSONObject();
                        dimensions.put("originalUrl", originUrl);
                        dimensions.put("costTime", String.valueOf(dt));

                        AlibcUserTracker.getInstance().trackAlarm(false, "taokeBiz_aliTradesdk", errorCode, errorMessage, dimensions);
                    }
                };

                ((IAlibcAdProxy) AlibcProxy.get(IAlibcAdProxy.class)).executeConvert(miniappFlag, bizType, originUrl, recoveryId, cb);
            }
        });

    }

    /**
     * Example: data {url: "", status: "s"} gives valid false, url = originalUrl and ext
     * {"detailUrl": originalUrl}. Null data behaves the same, with status left null. A non-empty
     * ext from the converter is passed through as given.
     */
    private JSONObject buildConvertResult(Map<String, String> data, String clickId, ConvertResult result) {
        String url = "";
        String ext = "";
        if (null != data) {
            AlibcLogger.i(TAG, "union convert success: data = " + data.toString());
            url = data.get("url");
            ext = data.get("ext");
            result.status = data.get("status");
        }

        JSONObject responseMap = new JSONObject();
        responseMap.put("clickid", clickId);

        if (TextUtils.isEmpty(url) || "null".equals(url)) {
            result.valid = false;
            url = result.originalUrl;
        }
        result.resultUrl = url;
        responseMap.put("url", url);

        if (TextUtils.isEmpty(ext)) {
            JSONObject extJson = new JSONObject();
            extJson.put("detailUrl", result.originalUrl);
            ext = extJson.toJSONString();
        }
        responseMap.put("ext", ext);
        AlibcLogger.i(TAG, "union convert success: url = " + url + ", ext = " + ext);
        return responseMap;
    }

    /**
     * Builds the same three fields as a successful conversion, using the original URL both as url
     * and as detailUrl inside ext.
     */
    private JSONObject buildFallbackResponse(String clickId, String url) {
        JSONObject responseMap = new JSONObject();
        responseMap.put("clickid", clickId);
        responseMap.put("url", url);
        JSONObject extObj = new JSONObject();
        extObj.put("detailUrl", url);
        String ext = extObj.toJSONString();
        responseMap.put("ext", ext);

        AlibcLogger.i(TAG, "union convert fail: url = " + url + ", ext = " + ext);
        return responseMap;
    }

    /**
     * Request params are built first. URLs matching APPLINK_PATTERNS go straight to openApplink.
     * Unconverted mini-app URLs are first turned into an H5 URL, and on that conversion's error
     * the original URL is opened.
     */
    private void navigateToTarget(final String url, final Context context, final BridgeCallback callback,
                                  final boolean miniappFlag, final boolean convertFlag, final String bizType,
                                  final String linkKey, final Page page, final String recoveryId) {

        Map<String, Object> params = buildRequestParams(bizType, miniappFlag, linkKey, page, recoveryId);
        boolean applinkFlag = AlibcUrlCheck.regularCheck(UrlPatterns.APPLINK_PATTERNS, url);
        // The applink type is derived from the convert and mini-app flags. It feeds the user track
        // in handleApplinkResult but is not passed to the applink proxy.
        final String appLinkType = AlibcProtocolUtils.getApplinkType(convertFlag, miniappFlag);
        if (applinkFlag) {
            openApplink(callback, context, params, url, appLinkType, page != null && page.getApp() != null ? page.getApp().getStartParams() : null);
        } else {
            if (miniappFlag && !convertFlag) {
                final long start = System.currentTimeMillis();
                AlibcProtocolUtils.convertUrl(url, new NetworkRequestListener() {
                    @Override
                    public void onSuccess(int i, NetworkResponse networkResponse) {
                        if (null != networkResponse) {
                            long dt = System.currentTimeMillis() - start;
                            JSONObject dimension = new JSONObject();
                            dimension.put("costTime", String.valueOf(dt));
                            dimension.put("originalUrl", url);
                            AlibcUserTracker.getInstance().trackAlarm(true, "api_convertMiniappToH5_aliTradesdk", "", "", dimension);

                            Map data = networkResponse.data;
                            if (null != data) {
                                // The H5 URL is the "result" entry of the response, turned into
                                // text and opened in place of the mini-app URL.
                                String h5Url = String.valueOf(data.get("result"));
                                AlibcLogger.i(TAG, "convert h5 url: " + h5Url);
                                openApplink(callback, context, params, h5Url, appLinkType,
                                        page != null && page.getApp() != null ? page.getApp().getStartParams() : null);
                            }
                        }
                    }

                    @Override
                    public void onError(int i, NetworkResponse networkResponse) {
                        AlibcLogger.e(TAG, "covert h5 fail: code = " + networkResponse.errorCode + ", msg = " + networkResponse.errorMsg);
                        long dt = System.currentTimeMillis() - start;
                        JSONObject dimension = new JSONObject();
                        dimension.put("costTime", String.valueOf(dt));
                        dimension.put("originalUrl", url);
                        // The conversion failure is tracked with the service's own code and
                        // message before the original URL is opened.
                        AlibcUserTracker.getInstance().trackAlarm(false, "api_convertMiniappToH5_aliTradesdk", networkResponse.errorCode, networkResponse.errorMsg, dimension);

                        openApplink(callback, context, params, url, appLinkType,
                                page != null && page.getApp() != null ? page.getApp().getStartParams() : null);
                    }
                });
            } else {
                openApplink(callback, context, params, url, appLinkType,
                        page != null && page.getApp() != null ? page.getApp().getStartParams() : null);
            }

        }
    }

    /**
     * Mini-app targets copy every non-null override-bundle entry, which requires the page and its
     * app to be present. Other targets are mapped from AlibcTradeContext's show and taoke params.
     * clientType and recoveryId are always written last, overwriting any same-named entry.
     */
    private Map<String, Object> buildRequestParams(String bizType, boolean miniappFlag, String linkKey, Page page, String recoveryId) {
        Map<String, Object> params = new HashMap<String, Object>();
        if (miniappFlag) {
            Bundle startParams = page.getApp().getStartParams();
            Bundle curr = startParams.getBundle("triverOverParams");
            if (null != curr) {
                Set<String> bundleKeys = curr.keySet();
                if (null != bundleKeys && bundleKeys.size() > 0) {
                    Iterator<String> it = bundleKeys.iterator();
                    while (it.hasNext()) {
                        String key = it.next();
                        Object value = curr.get(key);
                        if (!TextUtils.isEmpty(key) && null != value) {
                            params.put(key, value);
                        }
                    }
                }
            }
        } else {
            AlibcTradeContext tradeContext = AlibcTradeContext.getInstance();
            params = AlibcProtocolUtils.obj2Map(tradeContext.showParams, tradeContext.taokeParams, bizType, false, null);
        }

        params.put("clientType", linkKey);
        params.put("recoveryId", recoveryId);

        return params;
    }

    private void openApplink(final BridgeCallback callback, final Context context, final Map<String, Object> params, final String url, final String applinkType, final Bundle bundle) {
        // The applink proxy is looked up only when the applink SDK is present.
        if (AlibcSdkManager.getInstance().verifySdkExist("applink_sdk")) {

            ((IAlibcApplinkProxy) AlibcProxy.get(IAlibcApplinkProxy.class)).openUrl(context, url, params, new AppLinkOpenCallback(){

                @Override
                public void getLinkUrl(boolean result, String targetClient, String applinkUrl, int code) {
                    // The bridge answer and any fallback page load happen first, and the trace
                    // entry recording url, params, target client and code follows.
                    handleApplinkResult(result, callback, code, targetClient, context, applinkType, bundle);

                    Map<String, String> dimension = new HashMap<>();
                    dimension.put("【方法名】", "AlibcBridgeExtension@executeApplink");
                    StringBuilder builder = new StringBuilder();
                    builder.append("url: " + url).append("\n").append("params: " + JSON.toJSONString(params));
                    dimension.put("【入参】", builder.toString());
                    builder = new StringBuilder();
                    builder.append("targetClient: " + targetClient).append("\n").append("code: " + code).append("\n").append("msg: " + (result ? "唤端成功" : "唤端失败"));
                    dimension.put("【返回】", builder.toString());

                    AlibcProtocolUtils.sendTraceLog(result, "baichuan", result ? "BRIDGE_EXTENSION@EXECUTE_APPLINK_SUCCESS" : "BRIDGE_EXTENSION@EXECUTE_APPLINK_FAIL", "BC_API_CALL", "执行唤端", dimension);
                }

                @Override
                public void supportFail(String s, String s1) {
                    // Support failures are only logged, at info level.
                    logFailure(s, s1);
                }
            });

        } else {
            AlibcLogger.i(TAG, "applink sdk not exist");
        }
    }

    /**
     * The user track is sent for both outcomes. Success answers SUCCESS. Failure answers an error
     * carrying the proxy's code, then loads a download page in the h5 container, with a distinct
     * page for one specific targetClient value.
     */
    private void handleApplinkResult(boolean result, BridgeCallback callback, int code, String targetClient, Context context, String applinkType, Bundle bundle) {
        UserTrackUtils.sendApplinkUserTrack(null, result, code, applinkType, -1);

        if (result) {
            callback.sendBridgeResponse(BridgeResponse.SUCCESS);
        } else {
            AlibcLogger.e(TAG, "launch app fail: code = " + code);
            callback.sendBridgeResponse(new BridgeResponse.Error(code, "唤端失败"));
            if ("taobao".equals(targetClient)) {
                // This loadUrl call takes no Context, unlike the one in bcNavigateToOutside, so
                // the context is placed on the shared AlibcTradeContext first. The sessionId is ""
                // when no start params exist.
                AlibcTradeContext.getInstance().context = context;
                AlibcContainerManager.loadUrl("h5", "https://h5.m.taobao.com/bcec/downloadTaobao.html?appstore=false", null != bundle ? bundle.getString("sessionId") : "");
            } else if ("tmall".equals(targetClient)) {
                AlibcTradeContext.getInstance().context = context;
                AlibcContainerManager.loadUrl("h5", "https://pages.tmall.com/wow/mit/act/download", null != bundle ? bundle.getString("sessionId") : "");
            } else {
                AlibcTradeContext.getInstance().context = context;
                AlibcContainerManager.loadUrl("h5", "https://h5.m.taobao.com/bcec/downloadTaobao.html?appstore=false", null != bundle ? bundle.getString("sessionId") : "");
            }
        }
    }

    private void logFailure(String code, String msg) {
        AlibcLogger.i(TAG, "code = " + code + ", msg = " + msg);
    }

    /**
     * valid starts true and is cleared only by buildConvertResult when the converter returned no
     * usable URL. status stays null when the converter returned no data.
     */
    private class ConvertResult {

        private String resultUrl;
        private String originalUrl;
        private String status;
        private boolean valid = true;

        public ConvertResult(String originalUrl) {
            this.originalUrl = originalUrl;
        }

    }
}
