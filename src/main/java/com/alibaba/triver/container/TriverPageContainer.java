/*
 * Builds a page's view tree and drives pull-down behaviour for it. The tree is a root view holding
 * a swipe refresh layout, which holds the render view; in downgrade mode the render view goes
 * straight into the root. attachPage reads start params (pullRefresh, canPullDown,
 * pullInterceptDistance, backgroundColor, backgroundTextStyle) to pick one of three refresh modes
 * and apply background and header style. The two listeners send pullIntercept and
 * firePullToRefresh events to the active page's render through the engine worker. They share the
 * pullIntercepted flag, so a pull sends only one intercept.
 */
package com.alibaba.triver.container;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.ui.PageContainer;
import com.alibaba.ariver.engine.api.EngineUtils;
import com.alibaba.ariver.engine.api.Worker;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.triver.app.AppNavigator;
import com.alibaba.triver.kit.api.model.FrameType;
import com.alibaba.triver.kit.api.proxy.IEnvProxy;
import com.alibaba.triver.triver_render.view.refresh.CommonRefreshHeader;
import com.alibaba.triver.triver_render.view.refresh.RefreshHeader;
import com.alibaba.triver.triver_render.view.refresh.ToolRefreshHeader;
import com.alibaba.triver.triver_render.view.refresh.TriverRefreshHeader;
import com.alibaba.triver.triver_render.view.refresh.TriverRefreshHeader2;
import com.alibaba.triver.triver_render.view.refresh.TriverSwipeRefreshLayout;
import com.alibaba.triver.utils.CommonUtils;
import com.alibaba.triver.view.TriverPageRootView;

import java.util.HashMap;

public class TriverPageContainer implements PageContainer {

    private Context context;
    private TriverPageRootView rootView;
    /**
     * Both flags start false and are set only by setupRefreshLayout and updatePullDown.
     * setTextStyle reads them, so in downgrade mode, where setup is skipped, they stay false and
     * every style change is refused.
     */
    private boolean pullRefreshEnabled;
    private boolean canPullDown;

    private App app;
    /**
     * Created once and reused: addRenderView nests the render view in it, and every setup method
     * reconfigures this same instance instead of replacing it.
     */
    private TriverSwipeRefreshLayout refreshLayout;
    // 一次下拉事件只能触发一次pullIntercept
    private boolean pullIntercepted = false;

    private static final String TAG = "TriverPageContainer";

    public TriverPageContainer(Context context, App app) {
        this.context = context;
        this.rootView = new TriverPageRootView(context);
        this.app = app;
        refreshLayout = new TriverSwipeRefreshLayout(context);
    }

    @Override
    public void attachPage(Page page) {
        // The sessionId joins the app id with the App object's hashCode, so two live instances of
        // the same app get different ids.
        if (page != null && page.getApp() != null) {
            page.getStartParams().putString("sessionId", "session_" + page.getApp().getAppId() + "_" + page.getApp().hashCode());
            page.getStartParams().putBoolean("isTinyApp", true);
        }
        // Skipped in downgrade mode, to match addRenderView, which then bypasses the refresh
        // layout. It has to run before applyTextStyle because setTextStyle checks the flags it
        // sets.
        if (!CommonUtils.isDowngradePullDownRefresh()) {
            setupRefreshLayout(page);
        }
        applyBackgroundColor(page);
        applyTextStyle(page);
    }

    private void applyTextStyle(Page page) {
        try {
            String textStyle = null;
            // A non-String value throws ClassCastException, which is logged. An unknown String
            // reaches setTextStyle, whose failure map is ignored here.
            if (page.getStartParams() != null && page.getStartParams().containsKey("backgroundTextStyle")) {
                textStyle = (String) page.getStartParams().get("backgroundTextStyle");
            }
            if (textStyle != null) {
                setTextStyle(textStyle);
            }
        } catch (Exception e) {
            RVLogger.e(TAG, e);
        }
    }

    private void applyBackgroundColor(Page page) {
        try {
            Integer color = null;
            if (page.getStartParams() != null) {
                if (page.getStartParams().containsKey("backgroundColor")) {
                    // A stored 0x336699 becomes 0xFF336699. A missing or non-Integer value throws,
                    // is logged and leaves the background unchanged.
                    color = (Integer) page.getStartParams().get("backgroundColor");
                    // force a fully opaque alpha channel
                    color = 0xFF000000 | color;
                }
            }
            if (color != null) {
                setPageBackground(color);
            }
        } catch (Exception e) {
            RVLogger.e(TAG, e);
        }
    }

    private void setupRefreshLayout(Page page) {
        // Defaults are pulling allowed and refresh off. Each param is compared through
        // String.valueOf, so Boolean true and the string "true" both count. Any other present
        // value, "TRUE" included, turns the flag off.
        canPullDown = true;
        pullRefreshEnabled = false;
        if (page.getStartParams() != null && page.getStartParams().get("pullRefresh") != null) {
            try {
                pullRefreshEnabled = "true".equals(String.valueOf(page.getStartParams().get("pullRefresh")));
            } catch (Exception e) {
                RVLogger.e(TAG, "setupRefreshLayout", e);
            }
        }
        if (page.getStartParams() != null && page.getStartParams().get("canPullDown") != null) {
            try {
                canPullDown = "true".equals(String.valueOf(page.getStartParams().get("canPullDown")));
            } catch (Exception e) {
                RVLogger.e(TAG, "setupRefreshLayout", e);
            }
        }
        // With both flags set, the page gets refresh plus intercept. With only canPullDown it gets
        // intercept alone. When canPullDown is false, pulling is disabled even if pullRefresh was
        // true.
        if (pullRefreshEnabled && canPullDown) {
            setupRefreshAndIntercept(page);
        } else if (canPullDown) {
            setupPullInterceptOnly(page);
        } else {
            setupNoRefresh();
        }
    }

    /**
     * Pulling stays enabled so the page can be dragged down. A listener is attached only for a
     * positive pullInterceptDistance, and then only pullListener, which never sends
     * firePullToRefresh.
     */
    private void setupPullInterceptOnly(Page page) {
        refreshLayout.setPullRefreshEnabled(true);
        refreshLayout.setLoadMoreEnabled(false);
        refreshLayout.setSecondFloorEnabled(false);
        refreshLayout.setDistanceToRefresh(350);

        try {
            int pullInterceptDistance = 0;
            if (page.getStartParams() != null && page.getStartParams().get("pullInterceptDistance") != null) {
                pullInterceptDistance = page.getStartParams().getInt("pullInterceptDistance");
            }
            // With a zero or negative distance no listener is set here. Because the header is set
            // after the try block, it is installed even when reading the distance throws.
            if (pullInterceptDistance > 0) {
                refreshLayout.setPullRefreshDistance(pullInterceptDistance);
                refreshLayout.setReachDistanceRefreshListener(pullListener);
            }

        } catch (Exception e) {
            RVLogger.e(TAG, e);
        }

        TriverRefreshHeader triverRefreshHeader = new TriverRefreshHeader(context);
        refreshLayout.setHeaderView(triverRefreshHeader);
    }

    private void setupNoRefresh() {
        // Pulling and both distances are turned off, yet a header is still installed, as in the
        // other two modes.
        refreshLayout.setPullRefreshEnabled(false);
        refreshLayout.setLoadMoreEnabled(false);
        refreshLayout.setSecondFloorEnabled(false);
        refreshLayout.setPullRefreshDistance(0);
        refreshLayout.setDistanceToRefresh(0);
        TriverRefreshHeader triverRefreshHeader = new TriverRefreshHeader(context);
        refreshLayout.setHeaderView(triverRefreshHeader);
    }

    private void setupRefreshAndIntercept(Page page) {
        refreshLayout.setPullRefreshEnabled(true);
        refreshLayout.setLoadMoreEnabled(false);
        refreshLayout.setSecondFloorEnabled(false);

        AppNavigator appNavigator = new AppNavigator(app);
        // Outside the app group compared here, the page gets the common header. Inside it,
        // tool-frame apps whose subtype is neither of the two excluded values get the tool header,
        // and all others get TriverRefreshHeader2.
        if (!"AliApp".equals(RVProxy.get(IEnvProxy.class).getAppGroup())) {
            refreshLayout.setHeaderView(new CommonRefreshHeader(context));

        } else if (FrameType.isTool(appNavigator.getAppFrameType())
                && !"14".equals(appNavigator.getAppSubType())
                && !"16".equals(appNavigator.getAppSubType())) {
            refreshLayout.setHeaderView(new ToolRefreshHeader(context));

        } else {
            refreshLayout.setHeaderView(new TriverRefreshHeader2(context));
        }

        try {
            int pullInterceptDistance = 0;
            if (page.getStartParams() != null && page.getStartParams().get("pullInterceptDistance") != null) {
                pullInterceptDistance = page.getStartParams().getInt("pullInterceptDistance");
            }
            // Unlike the intercept-only mode, a missing or non-positive distance does not skip the
            // listener; it only leaves the layout's current pull distance in place.
            if (pullInterceptDistance > 0) {
                refreshLayout.setPullRefreshDistance(pullInterceptDistance);
            }

        } catch (Exception e) {
            RVLogger.e(TAG, e);
        }

        // Attached in every case, so this mode sends both pullIntercept and firePullToRefresh.
        refreshLayout.setReachDistanceRefreshListener(refreshListener);
    }


    @Override
    public void addRenderView(View view) {
        // A View can have only one parent, and ViewGroup.addView throws IllegalStateException
        // otherwise. So the render view, and later the refresh layout, are detached from any
        // earlier parent before being added.
        if(view != null && view.getParent() != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup)view.getParent()).removeView(view);
        }
        if (!CommonUtils.isDowngradePullDownRefresh()) {
            // All views are added with MATCH_PARENT, so the render view fills the refresh layout,
            // which fills the root.
            refreshLayout.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            if (refreshLayout.getParent() != null && refreshLayout.getParent() instanceof ViewGroup) {
                ((ViewGroup) refreshLayout.getParent()).removeView(refreshLayout);
            }
            rootView.addView(refreshLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        } else {
            if(view.getParent() != null && view.getParent() instanceof ViewGroup) {
                ((ViewGroup)view.getParent()).removeView(view);
            }
            rootView.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public ViewGroup getView() {
        return rootView;
    }


    public void startRefresh() {
        refreshLayout.startRefresh(true,true);
    }

    public void stopRefresh() {
        refreshLayout.setRefreshing(false);
    }

    /**
     * Reconfigures the shared refresh layout at runtime and keeps the pullRefresh choice made at
     * attach time. When pulling is turned off and refresh was enabled, it first ends any running
     * refresh, then applies the no-refresh setup.
     */
    public void updatePullDown(boolean canPullDown, Page page) {
        if (canPullDown) {
            this.canPullDown = true;
            if (this.pullRefreshEnabled) {
                setupRefreshAndIntercept(page);
            } else {
                setupPullInterceptOnly(page);
            }
        } else {
            this.canPullDown = false;
            if (this.pullRefreshEnabled) {
                stopRefresh();
            }
            setupNoRefresh();
        }
    }

    /**
     * When the refresh layout is in the tree it covers the root, so it takes the color; in
     * downgrade mode the root does. The method returns false only when one of the two caught
     * exceptions is thrown.
     */
    public boolean setPageBackground(int color) {
        try {
            if (!CommonUtils.isDowngradePullDownRefresh()) {
                refreshLayout.setBackgroundColor(color);
            } else {
                rootView.setBackgroundColor(color);
            }
            return true;
        } catch (IllegalArgumentException e) {
            RVLogger.e(TAG, e);
        } catch (NullPointerException e) {
            RVLogger.e(TAG, e);
        }
        return false;
    }

    public boolean setPageBackgroundColor(String color) {
        try {
            // Color.parseColor accepts "#RRGGBB", "#AARRGGBB" and names such as "red", and keeps
            // any given alpha, unlike the start-param path. A bad string throws
            // IllegalArgumentException, which is logged, and the method returns false.
            int colorInt = Color.parseColor(color);
            return setPageBackground(colorInt);
        } catch (IllegalArgumentException e) {
            RVLogger.e(TAG, e);
        } catch (NullPointerException e) {
            RVLogger.e(TAG, e);
        }
        return false;
    }

    /**
     * Returns a map with a Boolean success and, on failure, an errorMsg. "dark" maps to DARK and
     * "light" to NORMAL, matched case-sensitively. The call is refused only when both pulling and
     * refresh are off.
     */
    public HashMap setTextStyle(String textStyle) {
        HashMap resultmap = new HashMap();
        if (!canPullDown && !pullRefreshEnabled) {
            resultmap.put("errorMsg", "页面不支持pullRefresh");
            resultmap.put("success", false);
        } else if (refreshLayout != null && TextUtils.equals(textStyle,"dark")) {
            refreshLayout.getRefresHeader().setHeaderStyle(RefreshHeader.RefreshHeaderStyle.DARK);
            resultmap.put("success", true);
        } else if (refreshLayout != null && TextUtils.equals(textStyle,"light")) {
            refreshLayout.getRefresHeader().setHeaderStyle(RefreshHeader.RefreshHeaderStyle.NORMAL);
            resultmap.put("success", true);
        } else {
            resultmap.put("success", false);
            resultmap.put("errorMsg", "unknown param textStyle :" + textStyle);
        }
        return resultmap;
    }


    /**
     * isReachDistance sends pullIntercept only while pullIntercepted is clear, then sets it. Only
     * onReachDistance clears it, so repeated isReachDistance calls before that send a single
     * event. It always returns false.
     */
    TriverSwipeRefreshLayout.ReachDistanceListener refreshListener = new TriverSwipeRefreshLayout.ReachDistanceListener() {
        @Override
        public boolean isReachDistance() {
            try {
                if (!pullIntercepted) {
                    pullIntercepted = true;
                    String event = "pullIntercept";
                    Worker worker = EngineUtils.getWorker(app.getEngineProxy());
                    EngineUtils.sendToRender(app.getActivePage().getRender(), worker, event, null, null);
                }
            } catch (Exception e) {
                RVLogger.w(Log.getStackTraceString(e));
            }
            return false;
        }

        @Override
        public void onReachDistance() {
            pullIntercepted = false;
        }

        @Override
        public void onLeaveDistance() {
            try {
                String event = "firePullToRefresh";
                Worker worker = EngineUtils.getWorker(app.getEngineProxy());
                // Uses the same worker-to-render route as the intercept event. Failures such as a
                // missing active page are logged as warnings, not thrown.
                EngineUtils.sendToRender(app.getActivePage().getRender(), worker, event, null, null);
            } catch (Exception e) {
                RVLogger.w(Log.getStackTraceString(e));
            }
        }
    };

    /**
     * pullIntercept only
     */
    TriverSwipeRefreshLayout.ReachDistanceListener pullListener = new TriverSwipeRefreshLayout.ReachDistanceListener() {
        // Sends pullIntercept exactly like refreshListener and shares the same flag, but its
        // onLeaveDistance is empty, so it never sends a refresh event.
        @Override
        public boolean isReachDistance() {
            try {
                if (!pullIntercepted) {
                    pullIntercepted = true;
                    String event = "pullIntercept";
                    Worker worker = EngineUtils.getWorker(app.getEngineProxy());
                    EngineUtils.sendToRender(app.getActivePage().getRender(), worker, event, null, null);
                }
            } catch (Exception e) {
                RVLogger.w(Log.getStackTraceString(e));
            }
            return false;
        }

        @Override
        public void onReachDistance() {
            pullIntercepted = false;
        }

        @Override
        public void onLeaveDistance() {

        }
    };
}
