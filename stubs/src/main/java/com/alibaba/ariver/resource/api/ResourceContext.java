package com.alibaba.ariver.resource.api;

import android.os.Bundle;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.content.ResourcePackage;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.content.ResourcePackagePool;
import com.alibaba.ariver.resource.runtime.ContentProviderImpl;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

// Stand-in for the mini-app kernel's ResourceContext: the app whose packages are being loaded.
public class ResourceContext {
    private App app;
    private String appId;
    private Bundle startParams;
    private Bundle sceneParams;
    private AppModel appModel;
    private final Set<String> attachedPackages = new CopyOnWriteArraySet<>();
    // the pooled package of each attached id as it was when attached: a plugin that another app attaches later stays this app's own
    private final Map<String, ResourcePackage> ownPackages = new ConcurrentHashMap<>();
    private final ContentProviderImpl contentProvider = new ContentProviderImpl(this);

    public App getApp() {
        return app;
    }

    public void setApp(App app) {
        this.app = app;
    }

    public String getAppId() {
        if (appId == null && app != null) {
            return app.getAppId();
        }
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public Bundle getStartParams() {
        if (startParams == null && app != null) {
            return app.getStartParams();
        }
        return startParams;
    }

    public void setStartParams(Bundle startParams) {
        this.startParams = startParams;
    }

    public Bundle getSceneParams() {
        if (sceneParams == null && app != null) {
            return app.getSceneParams();
        }
        return sceneParams;
    }

    public void setSceneParams(Bundle sceneParams) {
        this.sceneParams = sceneParams;
    }

    public AppModel getAppModel() {
        if (appModel == null && app != null) {
            return app.getData(AppModel.class);
        }
        return appModel;
    }

    public void setAppModel(AppModel appModel) {
        this.appModel = appModel;
    }

    /** Where the context's urls are looked up. */
    public ContentProviderImpl getContentProvider() {
        return contentProvider;
    }

    /** Adds the package of appId (pooled in ResourcePackagePool) to the packages the context reads. */
    public void attachResourcePackage(String appId) {
        if (appId != null) {
            attachedPackages.add(appId);
            ResourcePackage pooled = ResourcePackagePool.getInstance().getPackage(appId);
            if (pooled != null) {
                ownPackages.put(appId, pooled);
            }
        }
    }

    /** The package of appId as attached to this context, else the pooled one. */
    public ResourcePackage getAttachedPackage(String appId) {
        ResourcePackage own = appId != null ? ownPackages.get(appId) : null;
        return own != null ? own : ResourcePackagePool.getInstance().getPackage(appId);
    }

    public boolean containsPackage(String appId) {
        return appId != null && (appId.equals(getAppId()) || attachedPackages.contains(appId));
    }

    /** Logs the versions of the context's packages (the kernel's package brief for monitoring). */
    public void updatePackageBrief() {
        StringBuilder brief = new StringBuilder();
        for (String id : attachedPackages) {
            ResourcePackage resourcePackage = getAttachedPackage(id);
            brief.append(id).append(':').append(resourcePackage != null ? resourcePackage.version() : null).append(' ');
        }
        RVLogger.d("AriverRes:ResourceContext", "package brief of " + getAppId() + ": " + brief);
    }

    public Set<String> getAttachedPackages() {
        return attachedPackages;
    }
}
