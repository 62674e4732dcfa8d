/*
 * Pages form a copy-on-write stack whose last entry is the active page, and lifecycle extension
 * points fire around each push, pop and close. start() and the engine's init callback meet through
 * the engineReady and started flags, so the worker is created by whichever of the two finishes
 * last; createWorker is synchronized and returns early once a worker exists. exit() sets exited,
 * finishes the app record and then destroys the app; destroy() tears pages down from the top, then
 * the engine, the registered extensions and the record. Typed data lives in a map keyed by class,
 * and boolean values override start params.
 */
package com.alibaba.ariver.app;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.AppContext;
import com.alibaba.ariver.app.api.EmbedType;
import com.alibaba.ariver.app.api.PageContext;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.point.app.AppDestroyPoint;
import com.alibaba.ariver.app.api.point.app.AppExitPoint;
import com.alibaba.ariver.app.api.point.app.AppLoadPoint;
import com.alibaba.ariver.app.api.point.app.AppPausePoint;
import com.alibaba.ariver.app.api.point.app.AppRestartPoint;
import com.alibaba.ariver.app.api.point.app.AppResumePoint;
import com.alibaba.ariver.app.api.point.app.AppStartPoint;
import com.alibaba.ariver.app.api.point.app.BackKeyDownPoint;
import com.alibaba.ariver.app.api.point.engine.EngineInitFailedPoint;
import com.alibaba.ariver.app.api.point.page.PageCreateRenderPoint;
import com.alibaba.ariver.app.api.point.page.BackPressedPoint;
import com.alibaba.ariver.app.api.point.page.PageBackPoint;
import com.alibaba.ariver.app.api.point.page.PageEnterPoint;
import com.alibaba.ariver.app.api.point.page.PageHidePoint;
import com.alibaba.ariver.app.api.point.page.PagePausePoint;
import com.alibaba.ariver.app.api.point.page.PageResumePoint;
import com.alibaba.ariver.app.api.point.page.PageShowPoint;
import com.alibaba.ariver.app.api.model.AppConfigModel;
import com.alibaba.ariver.app.api.AppLoadResult;
import com.alibaba.ariver.app.api.ui.PageContainer;
import com.alibaba.ariver.app.api.ui.RVViewFactory;
import com.alibaba.ariver.app.api.ui.tabbar.TabBar;
import com.alibaba.ariver.app.api.ui.titlebar.TitleBar;
import com.alibaba.ariver.app.ui.AppTabBarMaker;
import com.alibaba.ariver.app.ui.BaseTabBar;
import com.alibaba.ariver.engine.api.EngineFactory;
import com.alibaba.ariver.engine.api.RVEngine;
import com.alibaba.ariver.engine.api.Render;
import com.alibaba.ariver.engine.api.Worker;
import com.alibaba.ariver.engine.api.point.WorkerExceptionPoint;
import com.alibaba.ariver.engine.api.resources.Resource;
import com.alibaba.ariver.engine.api.resources.ResourceLoadPoint;
import com.alibaba.ariver.engine.api.bridge.model.CreateParams;
import com.alibaba.ariver.engine.api.bridge.model.EngineInitCallback;
import com.alibaba.ariver.engine.api.bridge.model.InitParams;
import com.alibaba.ariver.engine.api.bridge.model.LoadParams;
import com.alibaba.ariver.integration.RVMain;
import com.alibaba.ariver.integration.ipc.server.RVAppRecord;
import com.alibaba.ariver.integration.proxy.RVPageFactory;
import com.alibaba.ariver.kernel.api.extension.ExtensionManager;
import com.alibaba.ariver.kernel.api.extension.ExtensionPoint;
import com.alibaba.ariver.kernel.api.node.Node;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.JSONUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.ResourceContext;
import com.alibaba.ariver.resource.api.content.ResourcePackage;
import com.alibaba.ariver.resource.api.content.ResourceQuery;
import com.alibaba.ariver.resource.api.extension.PackageQueryPoint;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.models.PluginModel;
import com.alibaba.ariver.resource.content.BaseResourcePackage;
import com.alibaba.ariver.resource.content.ResourcePackagePool;
import com.alibaba.ariver.resource.runtime.ResourceContextManager;
import com.alibaba.ariver.resource.runtime.ResourceLoadExtension;
import com.alibaba.fastjson.JSON;
import com.alibaba.triver.extensions.LoadResultCallback;

import java.util.ArrayList;
import java.util.List;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

// Stand-in for the mini-app kernel's AppNode: a running app, the root of its page stack. start() loads the app's
// packages (PackageQueryPoint; app.json gives the AppConfigModel), makes its engine (EngineFactory proxy), shows the
// first page and, once the engine's init succeeded, creates the worker (index.worker.js under the vhost); each page is
// made by the RVPageFactory proxy, gets a title bar and page container from the RVViewFactory proxy and a render
// (PageCreateRenderPoint, else the engine's), and is shown in the AppContext's content view, the tab bar only with a
// tab's page. Setting the AppModel puts the start params onlineHost and sessionId. exit() ends the pages, the app and
// its record (which finishes the hosting activity).
public class AppNode implements App {
    private static final String TAG = "AriverApp:AppNode";

    private final String appId;
    private final long startToken;
    private final Bundle startParams;
    private final Bundle sceneParams;
    private final long nodeId = System.nanoTime();
    private final Map<Class<?>, Object> data = new ConcurrentHashMap<>();
    private final Map<String, Boolean> values = new ConcurrentHashMap<>();
    private final List<Page> pages = new CopyOnWriteArrayList<>();
    private AppContext appContext;
    private RVEngine engine;
    private volatile boolean engineReady;
    private volatile boolean started;
    private Worker worker;
    private boolean exited;
    private boolean destroyed;

    public AppNode(String appId, long startToken, Bundle startParams, Bundle sceneParams) {
        this.appId = appId;
        this.startToken = startToken;
        this.startParams = startParams != null ? startParams : new Bundle();
        this.sceneParams = sceneParams != null ? sceneParams : new Bundle();
    }

    public void setAppContext(AppContext appContext) {
        this.appContext = appContext;
    }

    @Override
    public long getNodeId() {
        return nodeId;
    }

    @Override
    public Node getParentNode() {
        return null;
    }

    @Override
    public String getAppId() {
        return appId;
    }

    @Override
    public long getStartToken() {
        return startToken;
    }

    @Override
    public Bundle getStartParams() {
        return startParams;
    }

    @Override
    public Bundle getSceneParams() {
        return sceneParams;
    }

    /** The "url" start param, else the package's index page on its vhost, else the url the app was opened with. */
    @Override
    public String getStartUrl() {
        String url = startParams.getString("url");
        if (TextUtils.isEmpty(url)) {
            AppModel appModel = getData(AppModel.class);
            String vhost = appModel != null && appModel.getAppInfoModel() != null ? appModel.getAppInfoModel().getVhost() : null;
            // For example, with vhost V and page P this gives V/index.html#P. The ori_url fallback
            // never gets the page fragment, because that branch requires a non-empty vhost.
            url = !TextUtils.isEmpty(vhost) ? vhost + "/index.html" : startParams.getString("ori_url");
            String page = startParams.getString("page");
            if (url != null && !TextUtils.isEmpty(vhost) && !TextUtils.isEmpty(page)) {
                url = url + "#" + page;
            }
        }
        return url;
    }

    @Override
    public <T> T getData(Class<T> clazz) {
        return (T) data.get(clazz);
    }

    @Override
    public synchronized <T> T getData(Class<T> clazz, boolean create) {
        T value = getData(clazz);
        if (value == null && create) {
            try {
                value = clazz.newInstance();
                data.put(clazz, value);
            } catch (Exception e) {
                RVLogger.e(TAG, "create data " + clazz + " error", e);
            }
        }
        return value;
    }

    @Override
    public <T> void setData(Class<T> clazz, T value) {
        if (value == null) {
            data.remove(clazz);
        } else {
            data.put(clazz, value);
        }
        if (value instanceof AppModel) {
            String vhost = ((AppModel) value).getAppInfoModel() != null ? ((AppModel) value).getAppInfoModel().getVhost() : null;
            if (!TextUtils.isEmpty(vhost)) {
                startParams.putString("onlineHost", vhost + "/");
            }
            if (!startParams.containsKey("sessionId")) {
                startParams.putString("sessionId", "session_" + appId + "_" + startToken);
            }
        }
    }

    @Override
    public boolean containsKey(String key) {
        return values.containsKey(key) || startParams.containsKey(key);
    }

    @Override
    public boolean getBooleanValue(String key) {
        Boolean value = values.get(key);
        // A value set through putBooleanValue wins over a start param with the same key, and a key
        // found in neither reads false.
        return value != null ? value : startParams.getBoolean(key, false);
    }

    @Override
    public void putBooleanValue(String key, boolean value) {
        values.put(key, value);
    }

    @Override
    public AppContext getAppContext() {
        return appContext;
    }

    @Override
    public RVEngine getEngineProxy() {
        return engine;
    }

    @Override
    public Page getActivePage() {
        return pages.isEmpty() ? null : pages.get(pages.size() - 1);
    }

    @Override
    public boolean isFirstPage() {
        return pages.size() <= 1;
    }

    @Override
    public int getChildCount() {
        return pages.size();
    }

    @Override
    public int getIndexOfChild(Page page) {
        return pages.indexOf(page);
    }

    @Override
    public boolean isDestroyed() {
        return destroyed;
    }

    @Override
    public boolean isExited() {
        return exited;
    }

    /** Tells AppLoadPoint and AppStartPoint, loads the packages, makes the engine, pushes the first page, then the worker. */
    public void start() {
        ExtensionPoint.as(AppLoadPoint.class).node(this).create().loadApp(appId, startParams, sceneParams, new LoadResultCallback() {
            @Override
            public void onLoadResult(AppLoadResult result) {
                RVLogger.d(TAG, "load result of " + appId + ": " + result);
            }
        });
        ExtensionPoint.as(AppStartPoint.class).node(this).create().onAppStart(this);
        loadPackages();
        String url = getStartUrl();
        EngineFactory factory = RVProxy.get(EngineFactory.class, true);
        if (factory != null) {
            try {
                engine = factory.createEngine(url, this, String.valueOf(startToken));
                if (engine != null) {
                    InitParams initParams = new InitParams();
                    initParams.startParams = startParams;
                    initParams.sceneParams = sceneParams;
                    engine.init(initParams, new EngineInitCallback() {
                        @Override
                        public void initResult(boolean success, String message) {
                            RVLogger.d(TAG, "engine of " + appId + " init " + success + " " + message);
                            engineReady = success;
                            if (!success) {
                                engineInitFailed(message);
                            } else if (started) {
                                createWorker();
                            }
                        }
                    });
                }
            } catch (Throwable e) {
                RVLogger.e(TAG, "create engine of " + appId + " error", e);
            }
        }
        BaseTabBar tabBar = AppTabBarMaker.make(this);
        pushPage(url, startParams, sceneParams);
        if (tabBar != null && getActivePage() != null) {
            tabBar.create(getActivePage());
            showTabBar(getActivePage());
        }
        started = true;
        if (engineReady) {
            createWorker();
        }
    }

    /** The main package (and any others, and the app's plugins) of PackageQueryPoint, read and pooled; its app.json is the AppConfigModel. */
    private void loadPackages() {
        ResourceContext resourceContext = ResourceContextManager.getInstance().get(appId);
        if (resourceContext == null) {
            return;
        }
        resourceContext.setApp(this);
        resourceContext.setAppModel(getData(AppModel.class));
        ExtensionManager.register(ResourceLoadPoint.class, new ResourceLoadExtension(this), this);
        PackageQueryPoint query = ExtensionPoint.as(PackageQueryPoint.class).node(this).create();
        ResourcePackage main = query.getMainPackage(resourceContext);
        if (main instanceof BaseResourcePackage) {
            ((BaseResourcePackage) main).setup(false);
            ResourcePackagePool.getInstance().attach(main);
        }
        Set<ResourcePackage> others = query.getResourcePackages(resourceContext);
        List<ResourcePackage> attached = others != null ? new ArrayList<>(others) : new ArrayList<ResourcePackage>();
        // and the package of each plugin of the app info
        AppModel appModel = getData(AppModel.class);
        List<PluginModel> plugins = appModel != null && appModel.getAppInfoModel() != null ? appModel.getAppInfoModel().getPlugins() : null;
        for (int i = 0; plugins != null && i < plugins.size(); i++) {
            attached.add(query.createPluginPackage(plugins.get(i), resourceContext));
        }
        for (ResourcePackage other : attached) {
            if (other instanceof BaseResourcePackage) {
                ((BaseResourcePackage) other).setup(false);
                ResourcePackagePool.getInstance().attach(other);
                resourceContext.attachResourcePackage(((BaseResourcePackage) other).appId());
            }
        }
        Resource appJson = main != null ? main.get(ResourceQuery.asUrl("app.json")) : null;
        if (appJson != null && appJson.getBytes() != null) {
            try {
                setData(AppConfigModel.class, JSON.parseObject(new String(appJson.getBytes(), StandardCharsets.UTF_8), AppConfigModel.class));
            } catch (Throwable e) {
                RVLogger.e(TAG, "app.json of " + appId + " error", e);
            }
        }
    }

    /** The worker of the app's index.worker.js, once; WorkerExceptionPoint is told when none is made. */
    private synchronized void createWorker() {
        if (worker != null || exited) {
            return;
        }
        AppModel appModel = getData(AppModel.class);
        String vhost = appModel != null && appModel.getAppInfoModel() != null ? appModel.getAppInfoModel().getVhost() : null;
        String workerUrl = vhost + "/index.worker.js";
        String error = null;
        try {
            worker = engine.createWorker(appContext != null ? appContext.getContext() : null, this, workerUrl, System.getProperty("http.agent"));
        } catch (Throwable e) {
            error = e.toString();
        }
        if (worker == null) {
            Node node = getActivePage() != null ? getActivePage() : this;
            ExtensionPoint.as(WorkerExceptionPoint.class).node(node).create()
                    .onCreateWorkerException(error != null ? error : "no worker for " + workerUrl);
            return;
        }
        engine.getEngineRouter().registerWorker(workerUrl, worker);
    }

    /** EngineInitFailedPoint decides: exit, or show the error. */
    private void engineInitFailed(String message) {
        EngineInitFailedPoint.Action action = ExtensionPoint.as(EngineInitFailedPoint.class).node(this).create().onEngineInitFailed();
        if (action == EngineInitFailedPoint.Action.EXIT) {
            exit();
        } else if (appContext != null && appContext.getSplashView() != null) {
            appContext.getSplashView().showError("ENGINE_INIT_FAILED", message, null);
        }
    }

    @Override
    public void pushPage(String url, Bundle pageParams, Bundle pageSceneParams) {
        // app.json's window, then the app's start params over it
        AppConfigModel config = getData(AppConfigModel.class);
        Bundle params = config != null && config.getAppLaunchParams() != null ? JSONUtils.toBundle(config.getAppLaunchParams()) : new Bundle();
        params.putAll(startParams);
        if (pageParams != null) {
            params.putAll(pageParams);
        }
        pushChild(RVProxy.get(RVPageFactory.class).createPage(this, url, params, pageSceneParams));
    }

    @Override
    public void pushChild(Page page) {
        if (page == null || exited) {
            return;
        }
        if (page instanceof PageNode && ((PageNode) page).getEmbedType() != EmbedType.NO) {
            embed((PageNode) page);
            return;
        }
        Page previous = getActivePage();
        if (previous != null) {
            ExtensionPoint.as(PagePausePoint.class).node(previous).create().onPagePause(previous);
            ExtensionPoint.as(PageHidePoint.class).node(previous).create().onPageHide(previous);
            // an embedded page's context has no view of its own
            if (previous.getPageContext() != null && previous.getPageContext().getView() != null) {
                previous.getPageContext().getView().setVisibility(View.GONE);
            }
        }
        pages.add(page);
        show(page);
        showTabBar(page);
        ExtensionPoint.as(PageEnterPoint.class).node(page).create().onPageEnter(page);
        ExtensionPoint.as(PageShowPoint.class).node(page).create().onPageShow(page, null);
        ExtensionPoint.as(PageResumePoint.class).node(page).create().onPageResume(page);
    }

    private void show(Page page) {
        if (appContext == null || !(appContext.getContext() instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) appContext.getContext();
        ViewGroup parent = appContext.getContentView();
        // An embedded app's context makes its own page context (no title bar or container).
        PageContext embedContext = appContext.createPageContext(page);
        RVViewFactory viewFactory = RVProxy.get(RVViewFactory.class);
        TitleBar titleBar = null;
        PageContainer pageContainer = null;
        try {
            if (embedContext == null) {
                titleBar = viewFactory.createTitleBar(activity, this);
                pageContainer = viewFactory.createPageContainer(activity, this, parent);
            }
        } catch (Throwable e) {
            RVLogger.e(TAG, "create views of " + page.getPageURI() + " error", e);
        }
        PageContext pageContext = embedContext != null ? embedContext : new ActivityPageContext(activity, titleBar, pageContainer);
        page.bindContext(pageContext);
        if (parent != null && embedContext == null) {
            parent.addView(pageContext.getView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (engine != null && page instanceof PageNode) {
            try {
                CreateParams createParams = new CreateParams();
                createParams.startParams = page.getStartParams();
                Render render = ExtensionPoint.as(PageCreateRenderPoint.class).node(page).create().createRender(activity, page, createParams);
                if (render == null) {
                    render = engine.createRender(activity, page, createParams);
                }
                if (render != null) {
                    ((PageNode) page).setRender(render);
                    render.init();
                    pageContext.addRenderView(render.getView());
                    LoadParams loadParams = new LoadParams();
                    loadParams.url = page.getOriginalURI();
                    render.load(loadParams);
                }
            } catch (Throwable e) {
                RVLogger.e(TAG, "render of " + page.getPageURI() + " error", e);
            }
        }
    }

    /** The app's tab bar shows on the page of a tab and hides on other pages. */
    private void showTabBar(Page page) {
        TabBar tabBar = appContext != null ? appContext.getTabBar() : null;
        if (tabBar instanceof BaseTabBar) {
            if (tabBar.isTabPage(page)) {
                ((BaseTabBar) tabBar).show(page, null);
            } else {
                ((BaseTabBar) tabBar).hide(null);
            }
        }
    }

    /**
     * A page embedded in another (a web-view embed's inner page) is a child of its embed view, not a page of the stack:
     * it gets a render, whose view the embed lays into the outer page where it is, and the active page stays.
     */
    private void embed(PageNode page) {
        if (engine == null || appContext == null || !(appContext.getContext() instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) appContext.getContext();
        CreateParams createParams = new CreateParams();
        createParams.startParams = page.getStartParams();
        createParams.useForEmbed = true;
        Render render = ExtensionPoint.as(PageCreateRenderPoint.class).node(page).create().createRender(activity, page, createParams);
        page.setRender(render != null ? render : engine.createRender(activity, page, createParams));
        if (page.getRender() != null) {
            page.getRender().init();
        }
    }

    /** Back pressed in the app: BackKeyDownPoint first, then the active page's BackPressedPoint, else the page is popped. */
    public void backPressed() {
        if (Boolean.TRUE.equals(ExtensionPoint.as(BackKeyDownPoint.class).node(this).create().intercept(this))) {
            return;
        }
        Page page = getActivePage();
        if (page != null && ExtensionPoint.as(BackPressedPoint.class).node(page).create().handleBackPressed(page) != null) {
            return;
        }
        popPage(null);
        if (page != null) {
            ExtensionPoint.as(PageBackPoint.class).node(page).create().onBackPerformed(page);
        }
    }

    @Override
    public void popPage(Bundle params) {
        Page page = getActivePage();
        if (page == null) {
            return;
        }
        close(page);
        Page top = getActivePage();
        if (top == null) {
            exit();
            return;
        }
        if (top.getPageContext() != null && top.getPageContext().getView() != null) {
            top.getPageContext().getView().setVisibility(View.VISIBLE);
        }
        showTabBar(top);
        ExtensionPoint.as(PageShowPoint.class).node(top).create().onPageShow(top, null);
        ExtensionPoint.as(PageResumePoint.class).node(top).create().onPageResume(top);
    }

    /** Closes current, a page under page, or every page under it (current null): page takes their place. */
    public void closeBelow(Page page, Page current) {
        // The loop walks down from just below page, so removing entry i leaves the lower indices
        // it still has to visit unchanged. A page that is not on the stack gives -1, and then
        // nothing is closed.
        for (int i = pages.indexOf(page) - 1; i >= 0; i--) {
            if (current == null || pages.get(i) == current) {
                close(pages.get(i));
            }
        }
    }

    /** The page leaves the app's pages: its view is taken out of the container and it is destroyed; a page left first shows no back button. */
    void close(Page page) {
        boolean first = pages.indexOf(page) == 0;
        pages.remove(page);
        if (page.getPageContext() != null && page.getPageContext().getView() != null && page.getPageContext().getView().getParent() instanceof ViewGroup) {
            ((ViewGroup) page.getPageContext().getView().getParent()).removeView(page.getPageContext().getView());
        }
        page.destroy();
        Page next = first && !pages.isEmpty() ? pages.get(0) : null;
        if (next != null && next.getPageContext() != null && next.getPageContext().getTitleBar() != null) {
            next.getPageContext().getTitleBar().showBackButton(false);
        }
    }

    /** The app is opened again in its container: AppRestartPoint is told, and the new start params join the app's. */
    public void restart(Bundle newStartParams, Bundle newSceneParams) {
        ExtensionPoint.as(AppRestartPoint.class).node(this).create().onAppRestart(this, newStartParams, newSceneParams);
        if (newStartParams != null) {
            startParams.putAll(newStartParams);
        }
        if (newSceneParams != null) {
            sceneParams.putAll(newSceneParams);
        }
    }

    /** The hosting activity came to the foreground: the app and its active page resume. */
    public void resume() {
        ExtensionPoint.as(AppResumePoint.class).node(this).create().onAppResume(this);
        Page page = getActivePage();
        if (page != null) {
            ExtensionPoint.as(PageResumePoint.class).node(page).create().onPageResume(page);
        }
    }

    /** The hosting activity went to the background: the app and its active page pause. */
    public void pause() {
        ExtensionPoint.as(AppPausePoint.class).node(this).create().onAppPause(this);
        Page page = getActivePage();
        if (page != null) {
            ExtensionPoint.as(PagePausePoint.class).node(page).create().onPagePause(page);
        }
    }

    @Override
    public void exit() {
        if (exited) {
            return;
        }
        exited = true;
        ExtensionPoint.as(AppExitPoint.class).node(this).create().onAppExit(this);
        RVAppRecord record = RVMain.getAppRecord(startToken);
        if (record != null) {
            record.finishClient();
        }
        destroy();
    }

    @Override
    public void destroy() {
        if (destroyed) {
            return;
        }
        destroyed = true;
        exited = true;
        // The stack is copied and cleared before any page is destroyed, so getActivePage returns
        // null during teardown. The pages are then destroyed from the top of the stack down.
        List<Page> left = new ArrayList<>(pages);
        pages.clear();
        for (int i = left.size() - 1; i >= 0; i--) {
            left.get(i).destroy();
        }
        ExtensionPoint.as(AppDestroyPoint.class).node(this).create().onAppDestroy(this);
        if (engine != null) {
            engine.destroy();
        }
        ExtensionManager.unregisterAll(this);
        RVMain.removeAppRecord(startToken);
    }
}
