/*
 * Keeps one page's url, params, per-class data, context and render, with page ids taken from one
 * counter shared by every page. exit hands the page to its app to pop when it is the active page,
 * or to an AppNode to close, and otherwise destroys it itself. destroy runs the exit and destroy
 * extension points only on its first call, then destroys the render and unregisters the page's
 * extensions.
 */
package com.alibaba.ariver.app;

import android.os.Bundle;
import android.os.Parcel;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.EmbedType;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.PageContext;
import com.alibaba.ariver.app.api.point.page.PageDestroyPoint;
import com.alibaba.ariver.app.api.point.page.PageExitPoint;
import com.alibaba.ariver.engine.api.Render;
import com.alibaba.ariver.kernel.api.extension.ExtensionManager;
import com.alibaba.ariver.kernel.api.extension.ExtensionPoint;
import com.alibaba.ariver.kernel.api.node.Node;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

// Stand-in for the mini-app kernel's PageNode: one page of an app (its url, params, data, where it is shown and the
// render that shows it).
public class PageNode implements Page {
    private static final AtomicInteger sNextPageId = new AtomicInteger(1);

    private App app;
    private String originalUrl;
    private String pageUri;
    private Bundle startParams;
    private Bundle sceneParams;
    private final int pageId = generatePageId();
    private long nodeId = System.nanoTime();
    private final Map<Class<?>, Object> data = new ConcurrentHashMap<>();
    private PageContext pageContext;
    private Render render;
    private boolean pageLoaded;
    private boolean exited;
    private volatile ExitListener exitListener;
    private EmbedType embedType = EmbedType.NO;

    public PageNode(App app, String url, Bundle startParams, Bundle sceneParams) {
        this.app = app;
        init(url, startParams, sceneParams);
    }

    /** createWebView is not read here: an embedded page's render is made by AppNode.embed. */
    public PageNode(App app, String url, Bundle startParams, Bundle sceneParams, boolean createWebView) {
        this(app, url, startParams, sceneParams);
    }

    /** A page embedded in another (unless embedType is NO): a child of its embed view, not a page of the app's stack. */
    public PageNode(App app, String url, Bundle startParams, Bundle sceneParams, EmbedType embedType) {
        this(app, url, startParams, sceneParams);
        this.embedType = embedType;
    }

    /** A page restored from a parcel (url and params; it belongs to no app until pushed again). */
    public PageNode(Parcel in) {
        init(in.readString(), in.readBundle(getClass().getClassLoader()), in.readBundle(getClass().getClassLoader()));
    }

    public void init(String url, Bundle startParams, Bundle sceneParams) {
        this.originalUrl = url;
        this.pageUri = url;
        this.startParams = startParams != null ? startParams : new Bundle();
        this.sceneParams = sceneParams != null ? sceneParams : new Bundle();
    }

    public EmbedType getEmbedType() {
        return embedType;
    }

    public int generatePageId() {
        return sNextPageId.getAndIncrement();
    }

    @Override
    public long getNodeId() {
        return nodeId;
    }

    public void setNodeId(long nodeId) {
        this.nodeId = nodeId;
    }

    @Override
    public Node getParentNode() {
        return app;
    }

    @Override
    public App getApp() {
        return app;
    }

    @Override
    public int getPageId() {
        return pageId;
    }

    @Override
    public String getPageURI() {
        return render != null && render.getCurrentUri() != null ? render.getCurrentUri() : pageUri;
    }

    @Override
    public String getOriginalURI() {
        return originalUrl;
    }

    @Override
    public Bundle getStartParams() {
        return startParams;
    }

    @Override
    public Bundle getSceneParams() {
        return sceneParams;
    }

    @Override
    public <T> T getData(Class<T> clazz) {
        return (T) data.get(clazz);
    }

    @Override
    public <T> void setData(Class<T> clazz, T value) {
        if (value == null) {
            data.remove(clazz);
        } else {
            data.put(clazz, value);
        }
    }

    @Override
    public PageContext getPageContext() {
        return pageContext;
    }

    @Override
    public void bindContext(PageContext pageContext) {
        this.pageContext = pageContext;
        if (pageContext != null) {
            pageContext.attachPage(this);
        }
    }

    @Override
    public Render getRender() {
        return render;
    }

    public void setRender(Render render) {
        this.render = render;
    }

    @Override
    public boolean isPageLoaded() {
        return pageLoaded;
    }

    public void setPageLoaded(boolean pageLoaded) {
        this.pageLoaded = pageLoaded;
    }

    @Override
    public boolean isExited() {
        return exited;
    }

    /** destroy() marks the page exited; the two are one state here. */
    @Override
    public boolean isDestroyed() {
        return exited;
    }

    /** Leaves the page: the app pops it when it is the active one, else takes it out of its pages. */
    @Override
    public void exit() {
        if (!exited && app != null && app.getActivePage() == this) {
            app.popPage(null);
        } else if (app instanceof AppNode) {
            ((AppNode) app).close(this);
        } else {
            destroy();
        }
    }

    @Override
    public void exit(boolean notify) {
        exit();
        ExitListener listener = exitListener;
        if (notify && listener != null) {
            exitListener = null;
            listener.onExit();
        }
    }

    @Override
    public void setExitListener(ExitListener listener) {
        this.exitListener = listener;
    }

    @Override
    public void destroy() {
        if (exited) {
            return;
        }
        exited = true;
        ExtensionPoint.as(PageExitPoint.class).node(this).create().onPageExit(this);
        ExtensionPoint.as(PageDestroyPoint.class).node(this).create().onPageDestroy(this);
        if (render != null) {
            render.destroy();
        }
        ExtensionManager.unregisterAll(this);
    }
}
