/*
 * Serves authorization-related JS bridge calls for mini apps and H5 pages. getAuthorize,
 * getBusinessAuth and getComponentAuth accept only tiny apps and tag the request with a callMethod
 * entry; getAuthCode instead first offers the call to GetAuthCodeInterceptPoint and passes layout
 * options in a Bundle. All four let a plugin id replace isvAppId and then meet in auth. auth
 * resolves platform, app id, URL and extra info from start params and hands them to a new
 * AuthHandler. getAuthUserInfo answers from a session grant flag or account data, and
 * showAuthGuide forwards a validated permission type to PermissionGuildePoint.
 */
package com.alibaba.ariver.jsapi.security;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeResponse;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingApiContext;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingCallback;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingNode;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingParam;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingRequest;
import com.alibaba.ariver.engine.api.bridge.model.ApiContext;
import com.alibaba.ariver.jsapi.R;
import com.alibaba.ariver.kernel.api.annotation.ActionFilter;
import com.alibaba.ariver.kernel.api.annotation.ThreadType;
import com.alibaba.ariver.kernel.api.extension.ExtensionPoint;
import com.alibaba.ariver.kernel.api.extension.bridge.BridgeExtension;
import com.alibaba.ariver.kernel.api.security.Permission;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.APAccountService;
import com.alibaba.ariver.kernel.common.service.RVConfigService;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.utils.BundleUtils;
import com.alibaba.ariver.kernel.common.utils.ExecutorUtils;
import com.alibaba.ariver.kernel.common.utils.JSONUtils;
import com.alibaba.ariver.kernel.common.utils.LangResourceUtil;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.kernel.common.utils.UrlUtils;
import com.alibaba.ariver.permission.api.RVFlag;
import com.alibaba.ariver.permission.api.extension.PermissionGuildePoint;
import com.alibaba.ariver.permission.extension.auth.AuthHandler;
import com.alibaba.ariver.permission.extension.auth.GetAuthCodeInterceptPoint;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OpenAuthExtension implements BridgeExtension {
    private static final String LOG_TAG = "AriverPermission:OpenAuthExtension";

    /**
     * Allowed authType values for showAuthGuide; any other value, including one that differs only
     * in letter case, is rejected with INVALID_PARAM. It is filled once in the static block below.
     */
    private static final Set<String> PERMISSION_TYPES = new HashSet<>();

    static {
        PERMISSION_TYPES.add("SELFSTARTING");
        PERMISSION_TYPES.add("ADDRESSBOOK");
        PERMISSION_TYPES.add("CAMERA");
        PERMISSION_TYPES.add("PHOTO");
        PERMISSION_TYPES.add("LBS");
        PERMISSION_TYPES.add("NOTIFICATION");
        PERMISSION_TYPES.add("MICROPHONE");
        PERMISSION_TYPES.add("SHINFO");
        PERMISSION_TYPES.add("SHORTCUT");
        PERMISSION_TYPES.add("BACKGROUNDER");
    }

    /**
     * Non-tiny apps are refused with FORBIDDEN_ERROR before any other work; a start bundle without
     * "isTinyApp" counts as false.
     */
    @ActionFilter
    @ThreadType(ExecutorType.URGENT)
    public void getAuthorize(@BindingParam(value = "platform") String platform,
                             @BindingParam(value = "scopeNicks") JSONArray scopeNicksArray,
                             @BindingParam(value = "extInfo") JSONObject reqExtInfo,
                             @BindingParam(value = "appId") String appId,
                             @BindingParam(value = "isvAppId") String isvAppId,
                             @BindingParam(value = "showErrorTip", booleanDefault = true) boolean showErrorTip,
                             @BindingNode(App.class) App app,
                             @BindingNode(Page.class) Page page,
                             @BindingCallback BridgeCallback callback,
                             @BindingApiContext ApiContext bridgeContext) {
        Bundle startParams = app.getStartParams();
        boolean isTinyApp = BundleUtils.getBoolean(startParams, "isTinyApp", false);
        if (!isTinyApp) {
            callback.sendBridgeResponse(BridgeResponse.FORBIDDEN_ERROR);
            return;
        }

        // The callMethod entry is merged into appExtInfo inside auth, so the handler can tell
        // which bridge API started the flow.
        Map<String, String> extraParams = new HashMap<>();
        extraParams.put("callMethod", "getAuthorize");

        // A non-empty plugin id always overrides the isvAppId sent by the caller, so calls made
        // from a plugin are attributed to that plugin.
        if (!TextUtils.isEmpty(bridgeContext.getPluginId())) {
            RVLogger.d(LOG_TAG, "getAuthorize get isvAppId from pluginId: " + bridgeContext.getPluginId());
            isvAppId = bridgeContext.getPluginId();
        }

        // page may be null here; auth then reads the app's start params and start URL instead of
        // the page's.
        auth(platform, scopeNicksArray, reqExtInfo, appId, isvAppId, showErrorTip, extraParams, app, page, callback, null);
    }

    /**
     * Unlike getAuthorize, there is no tiny-app check and no callMethod tag: extraParams is null,
     * and the layout options travel in the extras Bundle.
     */
    @ActionFilter
    @ThreadType(ExecutorType.URGENT)
    public void getAuthCode(@BindingParam(value = "platform") String platform,
                            @BindingParam(value = "scopeNicks") JSONArray scopeNicksArray,
                            @BindingParam(value = "extInfo") JSONObject reqExtInfo,
                            @BindingParam(value = "appId") String appId,
                            @BindingParam(value = "isvAppId") String isvAppId,
                            @BindingParam(value = "showErrorTip", booleanDefault = true) boolean showErrorTip,
                            @BindingParam(value = "landscape") String horizontalStr,
                            @BindingParam(value = "paladinMode") String paladinMode,
                            @BindingNode(App.class) App app,
                            @BindingNode(Page.class) Page page,
                            @BindingCallback BridgeCallback callback,
                            @BindingRequest JSONObject request,
                            @BindingApiContext ApiContext bridgeContext) {

        //如果走了拦截点，就不再走getAuthCode
        GetAuthCodeInterceptPoint point = ExtensionPoint.as(GetAuthCodeInterceptPoint.class).node(app).create();
        // The interception point receives the callback; when it returns true it owns the reply,
        // and this method stops without sending anything.
        boolean intercept = point.interceptGetAuthCode(page, bridgeContext, request, callback);
        if (intercept) {
            return;
        }
        if (!TextUtils.isEmpty(bridgeContext.getPluginId())) {
            RVLogger.d(LOG_TAG, "getAuthCode get isvAppId from pluginId: " + bridgeContext.getPluginId());
            isvAppId = bridgeContext.getPluginId();
        }
        // extras is always non-null, even when both options are empty; each key is added only when
        // its string is non-empty.
        Bundle extras = new Bundle();
        if (!TextUtils.isEmpty(horizontalStr)) {
            extras.putString("landscape", horizontalStr);
        }
        if (!TextUtils.isEmpty(paladinMode)) {
            extras.putString("paladinMode", paladinMode);
        }

        auth(platform, scopeNicksArray, reqExtInfo, appId, isvAppId, showErrorTip, null, app, page, callback, extras);
    }

    /**
     * Platform starts as the request value or the environment default, but a resolvable app origin
     * overrides both; e.g. reqPlatform "AP" with an origin that converts to "TB" takes the TB
     * branch below.
     */
    @ActionFilter
    @ThreadType(ExecutorType.UI)
    public void getAuthUserInfo(@BindingParam(value = "scopeNicks") JSONArray scopeNicksArray,
                                @BindingParam(value = "extInfo") JSONObject reqExtInfo,
                                @BindingParam(value = "showErrorTip", booleanDefault = true) boolean showErrorTip,
                                @BindingNode(App.class) App app,
                                @BindingParam(value = "platform") String reqPlatform,
                                @BindingApiContext ApiContext apiContext,
                                @BindingCallback BridgeCallback callback) {
        Bundle startParams = app.getStartParams();
        String sessionId = BundleUtils.getString(startParams, "sessionId");
        RVEnvironmentService rvEnvironmentService = RVProxy.get(RVEnvironmentService.class);
        AppModel appModel = app.getData(AppModel.class);
        String platform;
        if (!TextUtils.isEmpty(reqPlatform)) {
            platform = reqPlatform;
        } else {
            platform = RVProxy.get(RVEnvironmentService.class).defaultPlatform();
        }
        if (appModel != null && appModel.getAppInfoModel() != null && rvEnvironmentService != null) {
            platform = rvEnvironmentService.convertPlatform(appModel.getAppInfoModel().getOrigin());
        }

        // The "TB" platform skips the grant check and builds user info on a worker thread; every
        // other platform needs a grant flag already recorded for this session.
        if (TextUtils.equals("TB", platform)) {
            sendUserInfoResponse(app, apiContext, callback);
        } else {
            //这里需要先判断是否获取过用户信息授权
            boolean hasGranted = RVFlag.getOpenAuthGrantFlag(sessionId);
            // The grant flag is looked up by the sessionId from the app start params; without it
            // the call fails with error code 10 and a localized message.
            if (!hasGranted) {
                RVLogger.d(LOG_TAG, "getAuthUserInfo not granted, sessionId is " + sessionId);
                callback.sendBridgeResponse(new BridgeResponse.Error(10
                        , LangResourceUtil.getString(R.string.ariver_jsapi_unauthorized_user_info)));
            } else {
                sendAccountInfo(callback);
            }
        }
    }

    /**
     * Moves UserInfoHelper.getUserInfo off the UI thread onto the URGENT executor, so the callback
     * is answered from that worker thread; the parameters are final so the anonymous Runnable can
     * capture them.
     */
    private void sendUserInfoResponse(final App app, final ApiContext apiContext, final BridgeCallback callback) {
        ExecutorUtils.execute(ExecutorType.URGENT, new Runnable() {
            @Override
            public void run() {
                callback.sendJSONResponse(UserInfoHelper.getUserInfo(app, apiContext));
            }
        });
    }

    /**
     * Replies with nickName and avatar from APAccountService; when no such service is registered
     * the caller gets INVALID_PARAM instead.
     */
    private void sendAccountInfo(BridgeCallback callback) {
        APAccountService accountService = RVProxy.get(APAccountService.class);
        if (accountService != null) {
            JSONObject userInfo = new JSONObject();
            userInfo.put("nickName", accountService.getNick());
            userInfo.put("avatar", accountService.getUserAvatar());
            callback.sendJSONResponse(userInfo);
        } else {
            callback.sendBridgeResponse(BridgeResponse.INVALID_PARAM);
        }
    }

    /**
     * Same gate and flow as getAuthorize; only the callMethod value "getBusinessAuth" differs.
     */
    @ActionFilter
    @ThreadType(ExecutorType.URGENT)
    public void getBusinessAuth(@BindingParam(value = "platform") String platform,
                                @BindingParam(value = "scopeNicks") JSONArray scopeNicksArray,
                                @BindingParam(value = "extInfo") JSONObject reqExtInfo,
                                @BindingParam(value = "appId") String appId,
                                @BindingParam(value = "isvAppId") String isvAppId,
                                @BindingParam(value = "showErrorTip", booleanDefault = true) boolean showErrorTip,
                                @BindingNode(App.class) App app,
                                @BindingNode(Page.class) Page page,
                                @BindingCallback BridgeCallback callback,
                                @BindingApiContext ApiContext bridgeContext) {
        Bundle startParams = app.getStartParams();
        boolean isTinyApp = BundleUtils.getBoolean(startParams, "isTinyApp", false);

        //必须是小程序才支持
        if (!isTinyApp) {
            callback.sendBridgeResponse(BridgeResponse.FORBIDDEN_ERROR);
            return;
        }

        Map<String, String> extraParams = new HashMap<>();
        extraParams.put("callMethod", "getBusinessAuth");

        if (!TextUtils.isEmpty(bridgeContext.getPluginId())) {
            RVLogger.d(LOG_TAG, "getBusinessAuth get isvAppId from pluginId: " + bridgeContext.getPluginId());
            isvAppId = bridgeContext.getPluginId();
        }

        auth(platform, scopeNicksArray, reqExtInfo, appId, isvAppId, showErrorTip, extraParams, app, page, callback, null);
    }

    /**
     * Same gate and flow as getAuthorize; only the callMethod value "getComponentAuth" differs.
     */
    @ActionFilter
    @ThreadType(ExecutorType.URGENT)
    public void getComponentAuth(@BindingParam(value = "platform") String platform,
                                 @BindingParam(value = "scopeNicks") JSONArray scopeNicksArray,
                                 @BindingParam(value = "extInfo") JSONObject reqExtInfo,
                                 @BindingParam(value = "appId") String appId,
                                 @BindingParam(value = "isvAppId") String isvAppId,
                                 @BindingParam(value = "showErrorTip", booleanDefault = true) boolean showErrorTip,
                                 @BindingNode(App.class) App app,
                                 @BindingNode(Page.class) Page page,
                                 @BindingCallback BridgeCallback callback,
                                 @BindingApiContext ApiContext bridgeContext) {
        Bundle startParams = app.getStartParams();
        boolean isTinyApp = BundleUtils.getBoolean(startParams, "isTinyApp", false);

        //必须是小程序才支持
        if (!isTinyApp) {
            callback.sendBridgeResponse(BridgeResponse.FORBIDDEN_ERROR);
            return;
        }

        Map<String, String> extraParams = new HashMap<>();
        extraParams.put("callMethod", "getComponentAuth");

        if (!TextUtils.isEmpty(bridgeContext.getPluginId())) {
            RVLogger.d(LOG_TAG, "getComponentAuth get isvAppId from pluginId: " + bridgeContext.getPluginId());
            isvAppId = bridgeContext.getPluginId();
        }

        auth(platform, scopeNicksArray, reqExtInfo, appId, isvAppId, showErrorTip, extraParams, app, page, callback, null);
    }

    @ActionFilter
    @ThreadType(ExecutorType.UI)
    public void showAuthGuide(@BindingParam(value = "issue") String issue,
                              @BindingParam(value = "source") String source,
                              @BindingParam(value = "option") String option,
                              @BindingParam(value = "authType") String authType,
                              @BindingParam(value = "bizType") String bizType,
                              @BindingNode(App.class) App app,
                              @BindingCallback BridgeCallback callback) {

        JSONObject result = new JSONObject();

        // authType must be non-empty and in PERMISSION_TYPES, and bizType must be non-empty;
        // otherwise INVALID_PARAM is sent and no guide is attempted.
        if (TextUtils.isEmpty(authType) || !PERMISSION_TYPES.contains(authType) || TextUtils.isEmpty(bizType)) {
            callback.sendBridgeResponse(BridgeResponse.INVALID_PARAM);
            return;
        }

        RVLogger.d(LOG_TAG, "showAuthGuide bizType = " + bizType);
        PermissionGuildePoint extensionPoint = ExtensionPoint.as(PermissionGuildePoint.class).node(app).create();
        // The extension point is created on the app node, so the guide implementation registered
        // for this app decides whether a guide is shown; its answer is returned as {"shown":
        // true|false}.
        boolean isShown = extensionPoint.startPermissionGuide(authType, bizType);
        RVLogger.d(LOG_TAG, "showAuthGuide, isShown: " + isShown);
        result.put("shown", isShown);
        callback.sendJSONResponse(result);
    }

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
     * 汇总启动参数、页面地址和授权范围，交给授权处理器发起授权
     */
    protected void auth(String platform, JSONArray scopeNicksArray, JSONObject reqExtInfo,
                        String reqAppId, String isvAppId,
                        boolean showErrorTip, Map<String, String> extraParams,
                        App app,
                        @Nullable Page page,
                        BridgeCallback callback,
                        Bundle extras) {
        // Precondition: app and its start params must exist, or INVALID_PARAM is sent and no
        // authorization starts.
        if (app == null || app.getStartParams() == null) {
            callback.sendBridgeResponse(BridgeResponse.INVALID_PARAM);
            return;
        }

        // An exited or destroyed page gets a JSON error with code "11" and the same localized text
        // in message and errorMessage, instead of a BridgeResponse; a null page skips this check.
        if (page != null && (page.isExited() || page.isDestroyed())) {
            RVLogger.w(LOG_TAG, "auth but page is exited!");
            JSONObject errorResponse = new JSONObject();
            errorResponse.put("error", "11");
            errorResponse.put("message", LangResourceUtil.getString(R.string.ariver_jsapi_page_exited));
            errorResponse.put("errorMessage", LangResourceUtil.getString(R.string.ariver_jsapi_page_exited));
            callback.sendJSONResponse(errorResponse);
            return;
        }

        String currentPlatform = platform;
        //未指定 platform 时根据应用来源推断

        if (TextUtils.isEmpty(platform)) {
            AppModel appModel = app.getData(AppModel.class);
            RVEnvironmentService rvEnvironmentService = RVProxy.get(RVEnvironmentService.class);
            if (rvEnvironmentService == null) {
                currentPlatform = "AP";
            } else if (appModel != null && appModel.getAppInfoModel() != null) {
                currentPlatform = rvEnvironmentService.convertPlatform(appModel.getAppInfoModel().getOrigin());
            }
            if (TextUtils.isEmpty(currentPlatform)) {
                currentPlatform = rvEnvironmentService.defaultPlatform();
            }
        }


        Bundle bundle;
        String url;
        // Page start params and URI take precedence; without a page the app's start params and
        // start URL are used, and every later bundle lookup reads from the one chosen here.
        if (page != null) {
            bundle = page.getStartParams();
            url = page.getPageURI();
        } else {
            bundle = app.getStartParams();
            url = app.getStartUrl();
        }

        boolean isTinyApp = BundleUtils.getBoolean(bundle, "isTinyApp", false);
        // Only the presence of this key matters, not its value; such a page is handled like H5 in
        // the checks below even when isTinyApp is true.
        boolean isTinyEmbedH5Page = BundleUtils.contains(bundle, "MINI-PROGRAM-WEB-VIEW-TAG");
        String startParamAppId = BundleUtils.getString(bundle, "appId");

        // A tiny app without an "appId" start param uses the web view tag's value as its app id.
        if (isTinyApp && TextUtils.isEmpty(startParamAppId)) {
            startParamAppId = BundleUtils.getString(bundle, "MINI-PROGRAM-WEB-VIEW-TAG");
            RVLogger.d(LOG_TAG, "try get appId from MINI_PROGRAM_WEBVIEW_TAG: " + startParamAppId);
        }
        // selfAppId keeps the page's own id before the mini-service swap below; for mini services
        // it later becomes isvAppId.
        String selfAppId = startParamAppId;

        // For a mini service ("tinySource" equal to "miniservice"), authorization runs under the
        // parent app, e.g. own id A with parentAppId P gives appId P and, further down, isvAppId
        // A.
        boolean isMiniService = "miniservice".equals(BundleUtils.getString(bundle, "tinySource"));
        if (isMiniService) {
            startParamAppId = BundleUtils.getString(bundle, "parentAppId");
        }

        String appVersion = BundleUtils.getString(bundle, "appVersion");
        String appId = startParamAppId;

        RVLogger.d(LOG_TAG, "appId is " + appId
                + ", appVersion is " + appVersion
                + ", thirdPlatform is " + appId
                + ", isTinyEmbedH5Page " + isTinyEmbedH5Page);

        // A null or empty scopeNicksArray yields an empty list; otherwise each element is read as
        // a string in array order.
        List<String> scopeNicks = new ArrayList<String>();
        if (scopeNicksArray != null && !scopeNicksArray.isEmpty()) {
            RVLogger.d(LOG_TAG, "scopeNicksArray is " + scopeNicksArray.toJSONString());
            for (int i = 0; i < scopeNicksArray.size(); i++) {
                scopeNicks.add(scopeNicksArray.getString(i));
            }
        }

        // For H5 pages and embedded web views, a non-empty request appId replaces the start-param
        // id, and one of the two must be non-empty or INVALID_PARAM is sent. Pure tiny apps skip
        // this block, so their request appId is not applied and an empty id is not rejected here.
        if (isTinyEmbedH5Page || !isTinyApp) {
            RVLogger.d(LOG_TAG, "isTinyEmbedH5Page || !isTinyApp");
            if (!TextUtils.isEmpty(reqAppId)) {
                appId = reqAppId;
            }
            if (TextUtils.isEmpty(appId)) {
                callback.sendBridgeResponse(BridgeResponse.INVALID_PARAM);
                return;
            }
        }

        RVLogger.d(LOG_TAG, "isvAppId is " + isvAppId);
        // The request extInfo is converted into a new HashMap; the null check only guards the log
        // line.
        Map extInfo = JSONUtils.jsonToMap(reqExtInfo, new HashMap<>());
        if (extInfo != null) {
            RVLogger.d(LOG_TAG, "extInfo is " + extInfo.toString());
        }

        Map<String, String> appExtInfo = new HashMap<>();
        // Pure tiny-app pages report channel "tinyapp" with the start-param (or parent) id as
        // clientAppId; all other pages report "h5" with the resolved appId, which may come from
        // the request.
        appExtInfo.put("channel", isTinyApp && !isTinyEmbedH5Page ? "tinyapp" : "h5");
        appExtInfo.put("clientAppId", isTinyApp && !isTinyEmbedH5Page ? startParamAppId : appId);

        String authBizId = BundleUtils.getString(bundle, "authBizId");
        String authBizType = BundleUtils.getString(bundle, "authBizType");
        // bizId and bizType are copied from start params only when non-empty, so absent values
        // leave no keys behind.
        if (!TextUtils.isEmpty(authBizId)) {
            appExtInfo.put("bizId", authBizId);
            RVLogger.d(LOG_TAG, "put bizId AuthBizId = " + authBizId + "in appExtInfo");
        }
        if (!TextUtils.isEmpty(authBizType)) {
            appExtInfo.put("bizType", authBizType);
            RVLogger.d(LOG_TAG, "put bizType authBizType = " + authBizType + "in appExtInfo");
        }

        // extraParams is merged last, so a key of the same name there would replace an entry set
        // above.
        if (extraParams != null) {
            appExtInfo.putAll(extraParams);
        }
        RVLogger.d(LOG_TAG, "appExtInfo is " + appExtInfo.toString());

        // Mini services authorize with their own id as isvAppId and drop the page URL, so the
        // default URL below is built from the parent app id.
        if (isMiniService) {
            isvAppId = selfAppId;
            url = null;
        }
        // A tiny app with no URL gets an https URL whose host is startParamAppId followed by a
        // fixed hybrid domain, e.g. id "2021" becomes the subdomain "2021" of that domain.
        if (isTinyApp && TextUtils.isEmpty(url)) {
            RVLogger.d(LOG_TAG, "url is empty use default url");
            url = "https://" + startParamAppId + ".hybrid.alipay-eco.com";
        }

        // A missing app context gives the same "11" error as an exited page, but with only the
        // message field; this check comes after all lookups, so no handler is created without a
        // context.
        if (app.getAppContext() == null || app.getAppContext().getContext() == null) {
            RVLogger.w(LOG_TAG, "auth but context  == null!");
            JSONObject errorResponse = new JSONObject();
            errorResponse.put("error", "11");
            errorResponse.put("message", LangResourceUtil.getString(R.string.ariver_jsapi_page_exited));
            callback.sendJSONResponse(errorResponse);
            return;
        }

        //编码授权url
        RVConfigService rvConfigService = RVProxy.get(RVConfigService.class);
        // Encoding is on unless the "h5_enableEncodeAuthUrl" config holds something other than
        // "yes" (any case); without a config service or with an empty URL it is skipped.
        if (rvConfigService != null && !TextUtils.isEmpty(url)
                && "yes".equalsIgnoreCase(rvConfigService.getConfigWithProcessCache("h5_enableEncodeAuthUrl", "yes"))) {
            try {
                // Building a URI serves only as validation: a URL that parses stays unchanged, and
                // only one that throws URISyntaxException is replaced by its encoded form.
                new URI(url);

            } catch (URISyntaxException e) {
                url = UrlUtils.encodeOffilineUrlForAuth(url);
                RVLogger.e(LOG_TAG, "auth url = " + url, e);
            }
        }
        // The session id comes from the same bundle as url and appId, so it is the page's when a
        // page exists.
        String sessionId = BundleUtils.getString(bundle, "sessionId");
        AuthHandler authHandler = new AuthHandler(app.getAppContext().getContext(), app, callback, sessionId);

        // From here AuthHandler owns the callback and sends the result; this method replies
        // nothing further.
        authHandler.startAuth(currentPlatform, page, appId, url, scopeNicks, isvAppId, extInfo, showErrorTip, appExtInfo, extras);
    }

}
