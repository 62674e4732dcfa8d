/*
 * Draws a mini-app's loading and error states inside a host container, finding its own views by
 * two ids: app_loading_view for the loading title bar and app_error_view for the error wrapper.
 * showAppLoading drops any error wrapper and shows or creates the loading bar. onAppLoadError
 * drops the loading bar and fills or creates the error wrapper. hideAppLoading and
 * removeAppLoadError undo these, and the query methods answer by looking up the same ids, so the
 * views must keep them. Most methods expect the container to be a ViewGroup.
 */
package com.alibaba.triver.open.impl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.taobao.windvane.extra.uc.WVUCWebView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alibaba.alibctriver.R;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.service.executor.RVExecutorService;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.triver.kit.api.Page;
import com.alibaba.triver.kit.api.TinyApp;
import com.alibaba.triver.kit.api.model.EntryInfo;
import com.alibaba.triver.kit.api.model.ErrorInfo;
import com.alibaba.triver.kit.api.model.WindowInfoModel;
import com.alibaba.triver.kit.api.proxy.IAppLoadProxy;
import com.alibaba.triver.kit.api.proxy.IPageLoadProxy;
import com.alibaba.triver.kit.api.widget.ITitleBar;
import com.alibaba.triver.kit.api.widget.ITitleView;
import com.alibaba.triver.kit.api.widget.action.ICloseableAction;
import com.alibaba.triver.open.api.DowngradeEnum;
import com.alibaba.triver.open.proxy.IRouterProxy;
import com.alibaba.triver.open.widget.ErrorAction;
import com.alibaba.triver.open.widget.TitleBar;

public class AppLoadProxyImpl implements IAppLoadProxy {
    private static final String TAG = "AppLoadProxyImpl";

    @Override
    public void showAppLoading(View containerView, final TinyApp app, EntryInfo indexInfo) {
        // A leftover error wrapper from an earlier failure is removed so it cannot cover the
        // loading bar.
        View resultView = ((ViewGroup) containerView).findViewById(R.id.app_error_view);
        if (null != resultView) {
            ((ViewGroup) containerView).removeView(resultView);
        }

        ITitleView aLoadingView = getLoadingView(containerView);
        // An existing loading bar is reused: it is made visible and given the new logo, and
        // nothing more is added.
        if (aLoadingView != null) {
            aLoadingView.getContentView().setVisibility(View.VISIBLE);
            aLoadingView.setLogo(indexInfo.appLogo);
            containerView.setVisibility(View.VISIBLE);
            return;
        }

        // Otherwise a title bar that fills the container becomes the loading screen; its close
        // action exits the app and does nothing when app is null.
        ITitleBar minimalTitleBar = new TitleBar(resolveActivity(containerView));
        ICloseableAction action = minimalTitleBar.getAction(ICloseableAction.class);
        if (action != null) {
            action.setOnCloseClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (app != null) {
                        app.exit();
                    }
                }
            });
        }
        minimalTitleBar.getContentView().setBackgroundResource(android.R.color.white);
        minimalTitleBar.setLogo(indexInfo.appLogo);
        // This id is what lets getLoadingView, isShowLoading and hideAppLoading find the bar
        // later.
        minimalTitleBar.getContentView().setId(R.id.app_loading_view);

        ((ViewGroup) containerView).addView(minimalTitleBar.getContentView(),
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                ));
        containerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAppLoadError(final View containerView, final TinyApp app, final ErrorInfo errorInfo) {
        // Without UC web-view support, the start URL goes to the router's downgrade with the UC
        // core key. An Activity host is finished on the view's next message-loop turn, and no
        // error view is drawn.
        if (!WVUCWebView.getUCSDKSupport()) {
            RVProxy.get(IRouterProxy.class).downgrade(containerView.getContext(), null, app.getStartUrl(), DowngradeEnum.UC_CORE.getKey());
            if (containerView.getContext() instanceof Activity) {
                containerView.post(new Runnable() {
                    @Override
                    public void run() {

                        ((Activity) containerView.getContext()).finish();
                    }
                });
            }
            return;
        }
        // Stub page for the title bar and error action: a home page with the navigation bar shown,
        // no back navigation, and null params, scene and path.
        Page page = new Page() {
            @Override
            public TinyApp getApp() {
                return app;
            }

            @Override
            public WindowInfoModel getWindowInfo() {
                WindowInfoModel windowInfoModel = new WindowInfoModel();
                windowInfoModel.showNavigationBar = true;
                return windowInfoModel;
            }

            @Override
            public boolean isHomePage() {
                return true;
            }

            @Override
            public boolean canGoback() {
                return false;
            }

            @Override
            public boolean isStartPage() {
                return false;
            }

            @Override
            public void reload() {

            }

            @Override
            public void applyTransparentTitle(boolean herasble) {
            }

            @Override
            public boolean isFirstTab() {
                return false;
            }

            @Override
            public String getPagePath() {
                return null;
            }

            @Override
            public int getIndex() {
                return 0;
            }

            @Override
            public Bundle getStartParams() {
                return null;
            }

            @Override
            public void scrollToTop() {

            }

            @Override
            public Bundle getSceneParams() {
                return null;
            }

            @Override
            public Bitmap captureView() {
                return null;
            }

            @Override
            public boolean isTabPage() {
                return false;
            }
        };

        // The loading bar is removed rather than hidden, so isShowLoading reports false
        // afterwards.
        ITitleView aLoadingView = getLoadingView(containerView);
        if (aLoadingView != null) {
            ((ViewGroup) containerView).removeView(aLoadingView.getContentView());
        }

        ViewGroup resultView = (ViewGroup) ((ViewGroup) containerView).findViewById(R.id.app_error_view);
        // An existing wrapper keeps its title bar and only swaps the child at index 0, which is
        // where the error view was put when the wrapper was built.
        if (null != resultView) {
            resultView.removeViewAt(0);
            resultView.addView(getErrorView(resolveActivity(containerView), page, errorInfo), 0,
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                    ));
        } else {
            // The new wrapper holds the error view at index 0 with the title bar added after it,
            // so the bar draws on top; the wrapper is then offset from the top by the bar's
            // height.
            FrameLayout resultWrapper = new FrameLayout(resolveActivity(containerView));
            resultWrapper.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            ));
            resultWrapper.addView(getErrorView(resolveActivity(containerView), page, errorInfo), new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            ));
            resultWrapper.setId(R.id.app_error_view);

            ITitleBar titleBar = RVProxy.get(IPageLoadProxy.class).getTitleBar(resolveActivity(containerView), app);
            titleBar.attachPage(page);
            resultWrapper.addView(titleBar.getContentView(), new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));
            ((FrameLayout.LayoutParams) resultWrapper.getLayoutParams()).setMargins(0, titleBar.getBarHeight(), 0, 0);

            ((ViewGroup) containerView).addView(resultWrapper, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
            ));
        }
        containerView.setVisibility(View.VISIBLE);

    }

    /**
     * Tries the container's own context first, then the context of an android.R.id.content view
     * found beneath it, then the environment's top Activity, which is cast without a check.
     */
    private Activity resolveActivity(View containerView) {
        if (containerView.getContext() instanceof Activity) {
            return (Activity) containerView.getContext();
        }
        View view = containerView.findViewById(android.R.id.content);
        if (view != null && view.getContext() instanceof Activity) {
            return (Activity) view.getContext();
        }
        return (Activity) RVProxy.get(RVEnvironmentService.class).getTopActivity().get();
    }

    @Override
    public void updateAppInfo(View containerView, EntryInfo indexInfo) {
        ITitleView aLoadingView = getLoadingView(containerView);
        // The logo is left unchanged when subBizType is "14".
        if (aLoadingView != null && !"14".equals(indexInfo.subBizType)) {
            aLoadingView.setLogo(indexInfo.appLogo);
        }
    }

    @Override
    public void onRenderSuccess(View containerView) {

    }

    @Override
    public boolean isShowLoading(View containerView) {
        ITitleView minimalTitleBar = getLoadingView(containerView);
        // Returns true only when the loading bar exists and is VISIBLE; a GONE or INVISIBLE bar
        // counts as not showing.
        return minimalTitleBar != null && minimalTitleBar.getContentView().getVisibility() == View.VISIBLE;
    }

    @Override
    public void hideAppLoading(View containerView) {
        // The whole container is hidden only when its context is an Activity.
        if (containerView.getContext() instanceof Activity) {
            containerView.setVisibility(View.GONE);
        }
        final ITitleView minimalTitleBar = getLoadingView(containerView);

        if (minimalTitleBar != null && minimalTitleBar.getContentView().getVisibility() == View.VISIBLE) {
            // Visibility is changed directly on the main thread and is otherwise posted to the UI
            // executor, so callers on any thread can hide the bar.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                minimalTitleBar.getContentView().setVisibility(View.GONE);
            } else {
                RVProxy.get(RVExecutorService.class).getExecutor(ExecutorType.UI).execute(new Runnable() {
                    @Override
                    public void run() {
                        minimalTitleBar.getContentView().setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    @Override
    public boolean isShowError(View containerView) {
        // The answer depends on whether the wrapper is present, not on whether it is visible.
        View resultView = ((ViewGroup) containerView).findViewById(R.id.app_error_view);
        if (null != resultView) {
            return true;
        }
        return false;
    }

    @Override
    public void removeAppLoadError(View containerView, TinyApp app) {
        // If no wrapper exists, getParent on null throws, and the exception is caught and only
        // logged.
        try {
            ViewGroup resultView = (ViewGroup) containerView.findViewById(R.id.app_error_view);
            ViewGroup parentView = (ViewGroup) resultView.getParent();
            parentView.removeView(resultView);
        } catch (Exception e) {
            RVLogger.e(TAG, "removeAppLoadError: ", e);
        }
    }

    protected ITitleView getLoadingView(View containerView) {
        View aLoadingView = ((ViewGroup) containerView).findViewById(R.id.app_loading_view);
        if (aLoadingView instanceof ITitleView) {
            return (ITitleView) aLoadingView;
        } else {
            return null;
        }
    }

    /**
     * Builds a new ErrorAction bound to the page, creates its view for the context, and shows the
     * error on it before returning that view.
     */
    @Override
    public View getErrorView(Context context, Page page, ErrorInfo errorInfo) {
        ErrorAction errorAction = new ErrorAction();
        errorAction.attatchPage(page);
        View mView = errorAction.getView(context);
        errorAction.showError(errorInfo, true);
        return mView;
    }
}
