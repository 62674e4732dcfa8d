/*
 * Wraps a title bar view obtained from IPageLoadProxy so it can serve as the TitleBar interface,
 * first for an App and later for an attached Page. attachPage lets the proxy rebind the view to
 * the page, copies its translucency into the page context and, in "auto" transparent mode,
 * installs a scroll callback that fades the bar's alpha between 0 and 255. The fields scrollStep,
 * maxScrollHeight and scrollOffset are written by setupTransparentTitle and read by that callback.
 * attachPage must run before setTransparentTitle("auto"), which needs the page.
 */
package com.alibaba.triver.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.ui.titlebar.TitleBar;
import com.alibaba.ariver.engine.api.bridge.model.ScrollChangedCallback;
import com.alibaba.ariver.engine.api.extensions.resources.model.ResourceLoadContext;
import com.alibaba.ariver.engine.api.resources.Resource;
import com.alibaba.ariver.engine.api.resources.ResourceLoadPoint;
import com.alibaba.ariver.kernel.api.extension.ExtensionPoint;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.service.executor.RVExecutorService;
import com.alibaba.ariver.kernel.common.utils.BundleUtils;
import com.alibaba.ariver.kernel.common.utils.FileUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.triver.app.AppNavigator;
import com.alibaba.triver.app.PageNavigationContext;
import com.alibaba.triver.kit.api.proxy.IPageLoadProxy;
import com.alibaba.triver.kit.api.utils.TRiverUtils;
import com.alibaba.triver.kit.api.widget.ITitleBar;
import com.alibaba.triver.kit.api.widget.ITransparentTitleView;
import com.alibaba.triver.kit.api.widget.action.ILoadingAction;
import com.alibaba.triver.utils.ResourceUtils;

public class TriverTitleBar implements TitleBar {

    private ITitleBar titleBar;

    private Page page;

    private App app;

    /**
     * The same AppNavigator is given to the proxy both when the view is created and when a page is
     * attached.
     */
    private AppNavigator titleBarWrapper;


    private int scrollStep = 1;
    private int maxScrollHeight;
    /**
     * Three quarters of the scroll distance. It is only computed and logged here.
     */
    private int switchThemePoint;
    private int scrollOffset;

    /**
     * Set by a call with tinyTitle true. Once set, it is never cleared in this class, and later
     * icon-less calls that are not tiny are ignored.
     */
    private boolean titleFixed = false;

    public TriverTitleBar(Context context, App app) {
        this.app = app;
        titleBarWrapper = new AppNavigator(app);
        titleBar = RVProxy.get(IPageLoadProxy.class).getTitleBar(context, titleBarWrapper);
    }

    public ITitleBar getTitleBarView() {
        return titleBar;
    }

    @Override
    public void attachPage(Page page) {
        this.page = page;
        // The proxy may return a different view, so the field is replaced with the result.
        titleBar = RVProxy.get(IPageLoadProxy.class).attachPage(titleBar, new PageNavigationContext(page, titleBarWrapper));
        if (page.getPageContext() != null) {
            page.getPageContext().applyTransparentTitle(titleBar.isTranslucent());
        }
        Bundle startParams = page.getStartParams();

        // A view that implements ITransparentTitleView decides its own mode. Otherwise the page's
        // "transparentTitle" start parameter decides.
        if (titleBar instanceof ITransparentTitleView) {
            if ("auto".equals(((ITransparentTitleView) titleBar).getTransparentTitle())) {
                setupTransparentTitle(startParams);
            }
        } else if ("auto".equals(BundleUtils.getString(startParams, "transparentTitle"))) {
            setupTransparentTitle(startParams);
        }
        if (page != null && page.getOriginalURI() != null && TRiverUtils.isAuthPage(page.getOriginalURI())) {
            titleBar.setTitleBarBgColor("#ffffff");
            titleBar.setStyle("dark");
        }
        
        setupTitlePenetrate(startParams);
    }

    private void setupTitlePenetrate(Bundle startParams) {
        // Unless titlePenetrate is "YES" (in any case), the title content is made clickable, so
        // touches on it are consumed there and do not reach the content underneath.
        boolean titlePenetrate = "YES".equalsIgnoreCase(BundleUtils.getString(startParams, "titlePenetrate", "NO"));
        if (!titlePenetrate) {
            titleBar.getContentView().setClickable(true);
        }
    }

    private void setupTransparentTitle(Bundle startParams) {
        // The default distance of 255 gives a step of 1 and a switch point of 191. A distance of
        // 600 gives step 2 (600/255) and a switch point of 450. A distance of 100 gives step 0,
        // which is raised to 1.
        int finalMaxScrollHeight = BundleUtils.getInt(startParams, "scrollDistance", 0xff);
        maxScrollHeight = finalMaxScrollHeight;
        int finalScrollStep = finalMaxScrollHeight/0xff;
        if (finalScrollStep == 0) {
            finalScrollStep = 1;
        }
        scrollStep = finalScrollStep;
        switchThemePoint = finalMaxScrollHeight * 3/4;
        RVLogger.d("TriverTitleBar", "transparentTitleBar finalMaxScrollHeight is " + finalMaxScrollHeight + ", switchThemePoint is " + switchThemePoint);
        //Set the initial alpha of titlebar from the current scroll position.
        titleBar.setAlpha(computeTitleAlpha(finalMaxScrollHeight, finalScrollStep, false));
        // The offset starts from the current scroll position, and the callback then adds each
        // vertical delta. The callback reads the fields rather than local copies, so a later setup
        // call changes its step and limit.
        scrollOffset = page.getRender().getScrollY();
        page.getRender().setScrollChangedCallback(new ScrollChangedCallback() {
            @Override
            public void onScroll(int horizontalDistance, int verticalDistance) {
                scrollOffset += verticalDistance;
                titleBar.setAlpha(computeTitleAlpha(maxScrollHeight, scrollStep, true));
            }
        });
    }


    @Override
    public View getContent() {
        return titleBar.getContentView();
    }

    @Override
    public void setTitle(String title, String subtitle, String icon, String mPAuthUrl, boolean tinyTitle) {
        if (!TextUtils.isEmpty(icon)) {
            String onlineHost = BundleUtils.getString(app.getStartParams(), "onlineHost");
            if (ResourceUtils.getResourceType(icon, onlineHost) != ResourceUtils.ResourceType.INTERNAL) {
                titleBar.setTitle(title, subtitle, icon, mPAuthUrl);
            } else {
                String iconUrl = icon;
                if (!iconUrl.startsWith(onlineHost)) {
                    iconUrl = FileUtils.combinePath(onlineHost, iconUrl);
                }
                Resource resource = ExtensionPoint.as(ResourceLoadPoint.class).node(app).create().load(
                        ResourceLoadContext.newBuilder().originUrl(iconUrl).build());
                if (resource != null) {
                    byte[] bytes = resource.getBytes();
                    Bitmap pmpAuthIcon = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    BitmapDrawable pmpAuthIconDrawable = new BitmapDrawable(pmpAuthIcon);
                    titleBar.setTitle(title, subtitle, pmpAuthIconDrawable, mPAuthUrl);
                } else {
                    return;
                }
            }
        } else {
            // After a tiny title has been set, non-tiny icon-less titles are dropped. Tiny ones
            // still replace it.
            if (titleFixed && !tinyTitle) {
                return;
            } else {
                titleFixed = tinyTitle;
                titleBar.setTitle(title ,subtitle, icon, mPAuthUrl);
            }
        }
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getSubTitle() {
        return null;
    }

    @Override
    public Bitmap getImgTitle() {
        return null;
    }

    @Override
    public int getTitleColor() {
        // Failures are logged and reported as 0.
        try {
            return (int) titleBar.getTitleColor();
        } catch (Exception e) {
            Log.e("TriverTitleBar", "parse title color error", e);
        }
        return 0;
    }

    @Override
    public void setTitleColor(int color, boolean needResetFront, boolean needResetBackAndClose) {
        // The color is made opaque and passed as its signed decimal string, e.g. 0x336699 becomes
        // 0xFF336699, which is "-13408615".
        titleBar.setTitleBarBgColor(String.valueOf(color | 0xFF000000));
        if (needResetFront) {
            titleBar.resetBackground();
        }
        if (needResetBackAndClose) {
            titleBar.reset();
        }
    }

    @Override
    public void showTitleLoading(boolean show) {
        ILoadingAction loadingAction = titleBar.getAction(ILoadingAction.class);
        if (loadingAction != null) {
            if (show) {
                loadingAction.showLoading();
            } else {
                loadingAction.hideLoading();
            }
        }
    }

    @Override
    public void showBackButton(boolean show) {
        if (show) {
            titleBar.showBackButton();
        } else {
            titleBar.hideBackButton();
        }
    }

    @Override
    public void setTransparentTitle(String mode) {
        // "auto" reads the attached page's start parameters, so a page must be attached first.
        // Unknown modes are ignored.
        if ("always".equals(mode)) {
            titleBar.setTranslucent(true);
        } else if ("auto".equals(mode)) {
            titleBar.setTranslucent(true);
            setupTransparentTitle(page.getStartParams());
        } else if ("none".equals(mode)) {
            titleBar.setTranslucent(false);
        }
    }

    @Override
    public String getTransparentTitle() {
        return null;
    }

    @Override
    public void showOptionMenu(boolean show) {
        //empty implementation
    }

    @Override
    public void setDivider(View view) {
        //empty implementation
    }

    @Override
    public View getDivider() {
        return titleBar.getDivider();
    }

    @Override
    public void onDestroy() {
        // On the main thread the view is destroyed at once. From any other thread the work is
        // posted to the UI executor, because Android views must be touched on their UI thread.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            titleBar.onDestroy();
        } else {
            RVProxy.get(RVExecutorService.class).getExecutor(ExecutorType.UI).execute(new Runnable() {
                @Override
                public void run() {
                    titleBar.onDestroy();
                }
            });
        }
    }

    /**
     * This method checks whether abs(offset) reaches maxScrollHeight; if yes, it returns 255 for a positive
     * offset and 0 otherwise, else it returns abs(offset/step), capped at 255.
     */
    private int computeTitleAlpha(int maxScrollHeight, int scrollStep, boolean offsetOnly) {
        // For example, with max 600 and step 2: an offset of 300 gives 150, 600 gives 255 and -700
        // gives 0. An offset of -100 gives 50, because the absolute value is used below the limit.
        int offset = offsetOnly ? scrollOffset : page.getRender().getScrollY();
        if (Math.abs(offset) >= maxScrollHeight) {
            //fully opaque for a positive offset, transparent otherwise.
            return offset <= 0 ? 0 : 255;
        }

        return Math.min(0xff, Math.abs(offset/scrollStep));
    }
}
