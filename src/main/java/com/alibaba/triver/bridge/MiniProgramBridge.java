/*
 * Implements the JavaScript bridge calls that open other mini programs, brand-zone apps and
 * outside URLs, return to a caller app, exit, and report the run scene. Each public method is a
 * bridge action whose arguments are bound from the request, the calling page, the app and the API
 * context, and whose BridgeResponse is sent back automatically. Opening another mini program tries
 * the PushPagePoint extension first and falls back to Triver.openApp with launch data copied from
 * the current app. Going back relies on the remote RestartAppPoint, which RestartAppExtension
 * implements by finding the caller's app record and restarting it. Outside URLs go through the
 * registered IRouterProxy, optionally with a shared-element scale animation.
 */
package com.alibaba.triver.bridge;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.transition.Transition;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.engine.api.EngineUtils;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeResponse;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingApiContext;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingNode;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingParam;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingRequest;
import com.alibaba.ariver.engine.api.bridge.model.ApiContext;
import com.alibaba.ariver.integration.RVMain;
import com.alibaba.ariver.integration.ipc.server.RVAppRecord;
import com.alibaba.ariver.kernel.api.annotation.ActionFilter;
import com.alibaba.ariver.kernel.api.annotation.AutoCallback;
import com.alibaba.ariver.kernel.api.annotation.Remote;
import com.alibaba.ariver.kernel.api.annotation.ThreadType;
import com.alibaba.ariver.kernel.api.extension.Extension;
import com.alibaba.ariver.kernel.api.extension.ExtensionPoint;
import com.alibaba.ariver.kernel.api.extension.bridge.BridgeExtension;
import com.alibaba.ariver.kernel.api.security.Permission;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.utils.JSONUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.models.AppInfoScene;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.R;
import com.alibaba.triver.Triver;
import com.alibaba.triver.app.AppNavigator;
import com.alibaba.triver.app.PageNavigationContext;
import com.alibaba.triver.container.AppProcessManager;
import com.alibaba.triver.kit.api.orange.TROrangeController;
import com.alibaba.triver.kit.api.point.PushPagePoint;
import com.alibaba.triver.kit.api.proxy.IImageProxy;
import com.alibaba.triver.kit.api.proxy.ILogProxy;
import com.alibaba.triver.kit.api.proxy.IRouterProxy;
import com.alibaba.triver.kit.api.utils.CommonUtils;
import com.alibaba.triver.utils.BrandZoneUtils;

import java.lang.ref.WeakReference;

/**
 * Taking care of apps & page navigation.
 */
public class MiniProgramBridge implements BridgeExtension {

    private TargetAppStatusReceiver targetAppStatusReceiver;

    /**
     * 开小程序
     *
     * @param params       参数
     */
    @AutoCallback
    @ActionFilter
    @ThreadType(ExecutorType.UI)
    public BridgeResponse navigateToMiniProgram(@BindingRequest JSONObject params,
                                                @BindingParam("appId") String appId,
                                                @BindingParam("path") String path,
                                                @BindingParam("query") String query,
                                                @BindingParam("transition") String transition,
                                                @BindingParam("superSplash") String superSplash,
                                                @BindingParam("extQuery") String extQuery,
                                                @BindingNode(Page.class) Page page,
                                                @BindingNode(App.class) App app,
                                                @BindingApiContext ApiContext apiContext) {
        // Both the app and the API context are needed: the URI is built from the caller's app id
        // and its start and scene parameters, and the launch bundle uses its start token.
        if (apiContext == null || app == null) {
            return BridgeResponse.FORBIDDEN_ERROR;
        }

        Activity activity = apiContext.getActivity();
        // A null URI means no target could be built; the method then skips both launch paths and
        // returns FORBIDDEN_ERROR.
        Uri uri = BrandZoneUtils.buildAppUri(activity, apiContext.getAppId(), app.getStartParams(),
                app.getSceneParams(), params, appId, query);
        boolean result = false;
        Bundle startParams = BrandZoneUtils.buildLaunchParams(params, apiContext.getAppId(), app.getStartToken(),
                path, transition, superSplash, null);
        if (uri != null) {
            JSONObject appParams = new JSONObject();
            // The requested path goes into the query as "page" so the push-page extension opens
            // the target at that page and not at its home.
            appParams.put("page", path);
            // The extension gets the first chance to open the target inside the current context;
            // only if it returns false is a separate app launch tried.
            result = ExtensionPoint.as(PushPagePoint.class).create().navigateToMiniProgram(page,
                    CommonUtils.appUrlQuery(uri, appParams).toString());

            if (!result) {
                // The analytics flag and the override bundle are copied from the current app so
                // the launched app inherits them; with no start params, the bundle keeps only what
                // buildLaunchParams put in.
                if (app.getStartParams() != null) {
                    startParams.putBoolean("enableAnalytics", app.getStartParams().getBoolean("enableAnalytics"));
                    startParams.putBundle("triverOverParams", app.getStartParams().getBundle("triverOverParams"));
                }
                // The timestamp is read from the monotonic elapsed-realtime clock just before the
                // launch, so it marks the jump moment and is not changed by wall-clock
                // adjustments.
                startParams.putLong("jumpAppStartTimeStamp", SystemClock.elapsedRealtime());
                result = Triver.openApp(apiContext.getAppContext(), uri, startParams);
            }
        }
        // SUCCESS is returned when either the extension or openApp reported success; a null URI or
        // two failed attempts give FORBIDDEN_ERROR.
        if (result) {
            return BridgeResponse.SUCCESS;
        }
        return BridgeResponse.FORBIDDEN_ERROR;
    }

    class TargetAppStatusReceiver extends BroadcastReceiver {
        private String appId;
        private WeakReference<Page> pageRef;

        TargetAppStatusReceiver(String appId, Page page) {
            super();
            this.appId = appId;
            this.pageRef = new WeakReference<Page>(page);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String appId = intent.getStringExtra("appId");
                if (TextUtils.equals(this.appId, appId)) {
                    Page targetPage = this.pageRef.get();
                    if (targetPage != null) {
                        String status = intent.getStringExtra("targetAppStatus");
                        JSONObject params = new JSONObject();
                        params.put("targetAppStatus", status);
                        EngineUtils.sendToRender(targetPage.getRender(), "targetAppComplete", params, null);
                        context.unregisterReceiver(targetAppStatusReceiver);
                        targetAppStatusReceiver = null;
                    }
                }
            }
        }
    }

    /**
     * 开品牌区小程序
     */
    @AutoCallback
    @ActionFilter
    @ThreadType(ExecutorType.UI)
    public BridgeResponse openBrandZone(@BindingRequest JSONObject params,
                                        @BindingParam("appId") String appId,
                                        @BindingParam("path") String path,
                                        @BindingParam("query") String query,
                                        @BindingParam("loadingParams") JSONObject loadingParams,
                                        @BindingParam("superSplash") String superSplash,
                                        @BindingParam("hideAppLoading") boolean hideAppLoading,
                                        @BindingParam("needTargetAppStatus") boolean needTargetAppStatus,
                                        @BindingParam("transition") String transition,
                                        @BindingParam("extQuery") String extQuery,
                                        @BindingNode(Page.class) Page page,
                                        @BindingNode(App.class) App app,
                                        @BindingApiContext ApiContext apiContext) {

        if (apiContext == null || app == null) {
            return BridgeResponse.FORBIDDEN_ERROR;
        }
        // target app status listening is switched off
        if (false && apiContext.getActivity() != null && targetAppStatusReceiver == null) {
            targetAppStatusReceiver = new TargetAppStatusReceiver(appId, page);
            apiContext.getActivity().registerReceiver(targetAppStatusReceiver,
                    new IntentFilter("com.action.NOTIFY_TARGET_APP_STATUS"));
        }

        // The caller's hideAppLoading and needTargetAppStatus values are not passed on: the target
        // app always gets false for both.
        Bundle extraParams = new Bundle();
        extraParams.putBoolean("hideAppLoading", false);//hideAppLoading 传给小程序时不隐藏
        extraParams.putBoolean("needTargetAppStatus", false);
        // An empty or null transition falls back to "drop", so an empty string and an absent
        // parameter behave alike.
        String trueTransition = !TextUtils.isEmpty(transition) ? transition : "drop";
        // All launch work, including the loading screen from loadingParams, is done by
        // BrandZoneUtils; this method only maps its boolean result to SUCCESS or FORBIDDEN_ERROR.
        boolean result = BrandZoneUtils.openBrandZoneApp(apiContext.getActivity(), apiContext.getAppId(),
                app.getStartToken(), app.getStartParams(), app.getSceneParams(), params,
                appId, path, query, trueTransition, loadingParams, superSplash, extQuery, extraParams);
        if (result) {
            return BridgeResponse.SUCCESS;
        }
        return BridgeResponse.FORBIDDEN_ERROR;
    }

    /**
     * 预加载品牌区小程序
     *
     */
    @AutoCallback
    @ActionFilter
    @ThreadType(ExecutorType.IDLE)
    public BridgeResponse preloadBrandZone(@BindingParam("loadingParams") JSONObject loadingParams,
                                           @BindingApiContext ApiContext apiContext) {
        // An activity is needed because the process manager is addressed through it when the
        // preload message is sent.
        if (apiContext == null || apiContext.getActivity() == null) {
            return BridgeResponse.FORBIDDEN_ERROR;
        }
        // 预加载开关控制，如果命中，直接不预加载
        if (com.alibaba.triver.utils.CommonUtils.closePreloadBrandZone()) {
            return BridgeResponse.FORBIDDEN_ERROR;
        }
        String loadingImage = null;
        String loadingLogo = null;
        // Missing or empty loadingParams give INVALID_PARAM; when the object has other keys but no
        // image or logo, the two strings stay null and are still sent.
        if (loadingParams == null || loadingParams.isEmpty()) {
            return BridgeResponse.INVALID_PARAM;
        } else {
            loadingImage = loadingParams.getString("loadingImage");
            loadingLogo = loadingParams.getString("loadingLogo");
        }
        // Only the loading image and logo are forwarded, so the other process can prepare the
        // brand-zone loading screen ahead of a later openBrandZone.
        Bundle msg = new Bundle();
        msg.putString("loadingImage", loadingImage);
        msg.putString("loadingLogo", loadingLogo);
        AppProcessManager.getInstance().sendMessageToProcess(apiContext.getActivity(), msg);
        return BridgeResponse.SUCCESS;
    }

    @AutoCallback
    @ActionFilter
    @ThreadType(ExecutorType.UI)
    public BridgeResponse navigateBackMiniProgram(@BindingRequest JSONObject params,
                                                  @BindingNode(App.class) App app,
                                                  @BindingApiContext ApiContext apiContext) {
        if (app == null || apiContext == null) {
            return BridgeResponse.FORBIDDEN_ERROR;
        }
        Bundle bundle;
        // Without a "param" object the restarted app gets an empty bundle; otherwise that object
        // is converted to a Bundle and handed to the caller app.
        if (null == params || params.isEmpty() || null == params.get("param")) {
            bundle = new Bundle();
        } else {
            bundle = JSONUtils.toBundle(params.getJSONObject("param"));
        }
        // referToken identifies the app that opened this one; Bundle.getLong returns 0 when the
        // key is missing, and restartApp then finds no record for it.
        long referToken = app.getStartParams().getLong("referToken");
        // The restart goes through the extension point bound to this app's node, so
        // RestartAppExtension runs wherever the extension is registered.
        boolean result = ExtensionPoint.as(RestartAppPoint.class).node(app).create().restartApp(referToken, bundle);
        // The current app exits whether or not the restart succeeded; only the returned status
        // tells the two cases apart.
        app.exit();
        if (result) {
            return BridgeResponse.SUCCESS;
        }
        return BridgeResponse.FORBIDDEN_ERROR;
    }

    /**
     * Returns true only when the bundle holds "animation" set to false; a missing key, a true
     * value or a null bundle all mean animation stays on.
     */
    private boolean isAnimationDisabled(Bundle bundle) {
        try {
            // getBoolean with default true makes a present but non-boolean value count as enabled;
            // any exception is logged and also treated as enabled.
            return bundle != null && bundle.containsKey("animation") && !bundle.getBoolean("animation", true);
        } catch (Exception e) {
            RVLogger.e("navigateToOutside", e.getMessage());
            return false;
        }
    }

    @AutoCallback
    @ActionFilter
    @ThreadType(ExecutorType.UI)
    public BridgeResponse navigateToOutside(@BindingParam("url") String url,
                                            @BindingParam(value = "params") JSONObject params,
                                            @BindingNode(Page.class) Page page,
                                            @BindingApiContext ApiContext apiContext) {
        // Without a URL there is nothing to route, and the API context supplies the activity the
        // router opens from.
        if (TextUtils.isEmpty(url) || apiContext == null) {
            return BridgeResponse.FORBIDDEN_ERROR;
        }

        //在url上加入spm_ori后再打开
        Uri originalUri = Uri.parse(url);
        Uri.Builder uriBuilder = originalUri.buildUpon();
        // When the page has start params, spm_ori is copied from them onto the URL, so the outside
        // page receives the tracking value of the page that opened it.
        if (page != null) {
            Bundle startParams = page.getStartParams();
            if (startParams != null) {
                uriBuilder.appendQueryParameter("spm_ori", startParams.getString("spm_ori", ""));
            }
        }
        url = uriBuilder.toString();

        IRouterProxy routerProxy = RVProxy.get(IRouterProxy.class);
        if (routerProxy != null) {
            Bundle jsonBundle = null;
            // The params object is converted once here; the same bundle feeds the animation check
            // and the router call.
            if (params != null) {
                jsonBundle = JSONUtils.toBundle(params);
            }
            // A scale transition, when it applies, opens the URL itself, so the normal router call
            // below is skipped.
            if (openWithScaleTransition(url, apiContext, page, routerProxy, params)) {
                return BridgeResponse.SUCCESS;
            }
            Bundle optionsBundle = null;
            // A transition is made in and out with the same animation resource only when the
            // remote switch allows it and the caller passed animation false; for example params
            // {"animation": false} gives a custom options bundle, while {} gives null options.
            if (TROrangeController.enableCloseNavAnim() && isAnimationDisabled(jsonBundle)) {
                ActivityOptionsCompat optionsCompat = ActivityOptionsCompat.makeCustomAnimation(
                        apiContext.getActivity(), R.anim.triver_anim_temp, R.anim.triver_anim_temp);
                optionsBundle = optionsCompat.toBundle();
            }

            // A navigation context is built only when a page is bound, so the router can link the
            // new page to this app; without a page it gets null.
            routerProxy.openURL(apiContext.getActivity(),
                    page != null ? new PageNavigationContext(page, new AppNavigator(page.getApp())) : null,
                    url, jsonBundle, optionsBundle);
        }
        return BridgeResponse.SUCCESS;

    }

    /**
     * Returns true only after it has set up the shared-element overlay and started the image load;
     * the actual opening then happens later in the image callback.
     */
    private boolean openWithScaleTransition(final String url, final ApiContext apiContext, final Page page, final IRouterProxy routerProxy, JSONObject params) {
        if (!TROrangeController.enableMiniDetailTransition()) {
            return false;
        }
        // Shared-element transitions and the Transition listener API need Lollipop or later, so
        // older devices use the normal route.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        // Null params, a missing scaleParams object or a missing coordinate end in an exception
        // (unboxing a null Integer throws), which the catch turns into false.
        try {
            Uri uri = Uri.parse(url);
            JSONObject scaleParams = (JSONObject) params.get("scaleParams");
            int x = scaleParams.getInteger("x");
            int y = scaleParams.getInteger("y");
            int width = scaleParams.getInteger("width");
            int height = scaleParams.getInteger("height");
            // A zero width or height means there is no source rectangle to grow from, so the
            // normal route is used.
            if (width == 0 || height == 0) {
                return false;
            }
            //在url上加入image、transition，该动画一般用在封面页到详情页
            final String image = uri.getQueryParameter("image");
            final String transition = uri.getQueryParameter("transition");//为scale时，小程序使用缩放动画
            // The scale route needs both an "image" query parameter and transition=scale on the
            // URL; for example "...?image=a.png&transition=scale" qualifies, while a URL with only
            // image does not.
            if (TextUtils.isEmpty(image) || !TextUtils.equals("scale", transition)) {
                return false;
            }
            // The overlay is inflated straight into the page container, and its views are then
            // found through the activity, which can only find them because they are attached.
            final View minidetailView = LayoutInflater
                    .from(apiContext.getActivity())
                    .inflate(R.layout.triver_minidetail_layout, page.getPageContext().getPageContainer()
                            .getView(), true);
            final LinearLayout shareElementBg = (LinearLayout) apiContext.getActivity().findViewById(R.id.share_element_img_bg);
            // Width and height are given in dp and converted to pixels, while x and y are applied
            // as they are, so the caller must send x and y in pixels.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(com.alibaba.triver.utils.CommonUtils.dp2px(width),
                    com.alibaba.triver.utils.CommonUtils.dp2px(height));
            shareElementBg.setLayoutParams(lp);
            shareElementBg.setX(x);
            shareElementBg.setY(y);
            //xml中矩形需要动态设置TransitionName
            ViewCompat.setTransitionName(shareElementBg, "similar_activity_transition");
            final Bundle transitionParams = new Bundle();
            transitionParams.putString("transition", transition);
            transitionParams.putString("imageUrl", image);
            // When the window's shared-element enter transition ends or is cancelled, the overlay
            // is hidden and the listener removes itself so it does not run again on later
            // transitions.
            apiContext.getActivity().getWindow().getSharedElementEnterTransition()
                    .addListener(new Transition.TransitionListener() {
                        @Override
                        public void onTransitionStart(Transition transition) {

                        }

                        @Override
                        public void onTransitionEnd(Transition transition) {
                            minidetailView.setVisibility(View.GONE);
                            transition.removeListener(this);
                        }

                        @Override
                        public void onTransitionCancel(Transition transition) {
                            minidetailView.setVisibility(View.GONE);
                            transition.removeListener(this);
                        }

                        @Override
                        public void onTransitionPause(Transition transition) {

                        }

                        @Override
                        public void onTransitionResume(Transition transition) {

                        }
                    });

            final ImageView view = (ImageView) apiContext.getActivity().findViewById(R.id.share_element_img);
            //要共享元素的View网络加载完成后再打开小程序
            RVProxy.get(IImageProxy.class).loadImage(image, null, new IImageProxy.ImageListener() {
                @Override
                public void onImageFinish(Drawable drawable) {
                    view.setImageDrawable(drawable);
                    final ActivityOptionsCompat options =
                            ActivityOptionsCompat.makeSceneTransitionAnimation(apiContext.getActivity(),
                                    shareElementBg, "similar_activity_transition");

                    // The new page receives the transition type and image URL in its params
                    // bundle, and the scene-transition options carry the shared element.
                    routerProxy.openURL(apiContext.getActivity(),
                            new PageNavigationContext(page, new AppNavigator(page.getApp())),
                            url, transitionParams,
                            options.toBundle());
                }
            });
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @AutoCallback
    @ActionFilter
    @ThreadType(ExecutorType.UI)
    public BridgeResponse exitApp(@BindingNode(App.class) App app) {
        // exitApp and exitTinyApp behave the same: with no bound app they return FORBIDDEN_ERROR,
        // otherwise the app exits and the call succeeds.
        if (app == null) {
            return BridgeResponse.FORBIDDEN_ERROR;
        }
        app.exit();
        return BridgeResponse.SUCCESS;
    }

    @AutoCallback
    @ActionFilter
    @ThreadType(ExecutorType.UI)
    public BridgeResponse exitTinyApp(@BindingNode(App.class) App app) {
        if (app == null) {
            return BridgeResponse.FORBIDDEN_ERROR;
        }
        app.exit();
        return BridgeResponse.SUCCESS;
    }

    @AutoCallback
    @ActionFilter
    @ThreadType(ExecutorType.UI)
    public BridgeResponse navigateToHomePage(@BindingNode(App.class)App app) {
        // Going home needs an app with a live app context; AppNavigator then pops the page stack
        // back to the home page.
        if (app != null && app.getAppContext() != null) {
            AppNavigator appNavigator = new AppNavigator(app);
            appNavigator.popToHome();
            return BridgeResponse.SUCCESS;
        }
        return BridgeResponse.FORBIDDEN_ERROR;
    }

    @AutoCallback
    @ActionFilter
    @ThreadType(ExecutorType.NETWORK)
    public BridgeResponse uploadLog(@BindingParam("title") String title,
                                    @BindingParam("content") String content,
                                    @BindingParam(value = "feedbackId") String feedbackId,
                                    @BindingApiContext ApiContext apiContext) {
        // When a log proxy is registered it uploads the feedback log with the given title, content
        // and feedback id; otherwise the call returns NOT_FOUND.
        if (RVProxy.get(ILogProxy.class) != null) {
            RVProxy.get(ILogProxy.class).uploadFeedBackLog(apiContext.getAppContext(), title, content, feedbackId);
            return BridgeResponse.SUCCESS;
        }
        return BridgeResponse.NOT_FOUND;
    }

    @AutoCallback
    @ActionFilter
    @ThreadType(ExecutorType.NORMAL)
    public BridgeResponse getRunScene(@BindingNode(App.class) App app) {
        if (app  == null || app.getAppContext() == null) {
            return BridgeResponse.FORBIDDEN_ERROR;
        }
        String envVersion = null;
        // The scene comes from the start params; DEBUG maps to "develop", ONLINE to "release" and
        // TRIAL to "trial".
        AppInfoScene scene = AppInfoScene.extractScene(app.getStartParams());
        if (scene.ordinal() == AppInfoScene.DEBUG.ordinal()) {
            envVersion = "develop";
        } else if (scene.ordinal() == AppInfoScene.ONLINE.ordinal()) {
            envVersion = "release";
        } else if (scene.ordinal() == AppInfoScene.TRIAL.ordinal()) {
            envVersion = "trial";
        }

        // Any other scene leaves envVersion null, and the call returns UNKNOWN_ERROR and not a
        // value.
        if (envVersion != null) {
            JSONObject ret = new JSONObject();
            ret.put("envVersion", envVersion);
            return new BridgeResponse(ret);
        }
        return BridgeResponse.UNKNOWN_ERROR;
    }

    @Override
    public void onInitialized() {

    }

    @Override
    public void onFinalized() {
        if (targetAppStatusReceiver != null) {
        }
    }

    @Override
    public Permission permit() {
        return null;
    }

    /**
     * Restarts the app recorded under a start request id with the given params and reports whether
     * the restart was started.
     */
    @Remote
    public interface RestartAppPoint extends Extension {

        boolean restartApp(long startRequestId, Bundle params);
    }

    public static class RestartAppExtension implements RestartAppPoint {

        @Override
        public void onInitialized() {

        }

        @Override
        public void onFinalized() {

        }

        @Override
        public boolean restartApp(long startRequestId, Bundle params) {
            // The record must still exist and know both its activity class and its running task,
            // or there is nothing to restart and false is returned.
            RVAppRecord record = RVMain.getAppRecord(startRequestId);
            if (record == null || record.getActivityClz() == null || record.getRunningTaskInfo() == null) {
                return false;
            }
            RVEnvironmentService environmentService = RVProxy.get(RVEnvironmentService.class);
            if (environmentService == null) {
                return false;
            }
            // The top activity is preferred as the context for the restart; when it is gone, the
            // application context is used.
            WeakReference<Activity> activityRef = environmentService.getTopActivity();
            Context context;
            if (activityRef != null && activityRef.get() != null) {
                context = activityRef.get();
            } else {
                context = environmentService.getApplicationContext();
            }
            return Triver.restartApp(context, record, params, true);
        }
    }
}
