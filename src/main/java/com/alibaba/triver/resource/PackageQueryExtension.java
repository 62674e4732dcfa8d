/*
 * Chooses the resource packages loaded for an app. A debug build launched with debugInfo in its
 * scene params gets a debug package; otherwise the main package is a launch-monitoring one. Each
 * plugin gets a Triver plugin package. No extra packages are supplied beyond the main one.
 */
package com.alibaba.triver.resource;

import com.alibaba.ariver.resource.api.ResourceContext;
import com.alibaba.ariver.resource.api.content.ResourcePackage;
import com.alibaba.ariver.resource.api.extension.PackageQueryPoint;
import com.alibaba.ariver.resource.api.models.PluginModel;
import com.alibaba.triver.resource.debug.DebugResourcePackage;
import com.alibaba.triver.utils.CommonUtils;

import java.util.Set;

public class PackageQueryExtension implements PackageQueryPoint {
    @Override
    public void onInitialized() {

    }

    @Override
    public void onFinalized() {

    }

    @Override
    public ResourcePackage getMainPackage(ResourceContext resourceContext) {
        // Both conditions must hold, so a release build ignores debugInfo.
        if (CommonUtils.isApkDebug() && null != resourceContext.getSceneParams() &&  null != resourceContext.getSceneParams().getSerializable(
            "debugInfo")) {
            return new DebugResourcePackage(resourceContext.getAppId(), resourceContext);
        }
        return new LaunchMonitorResourcePackage(resourceContext);
    }

    @Override
    public Set<ResourcePackage> getResourcePackages(ResourceContext resourceContext) {
        return null;
    }

    @Override
    public ResourcePackage createPluginPackage(PluginModel pluginModel, ResourceContext pluginContext) {
        return new TriverPluginResourcePackage(pluginModel, pluginContext);
    }
}
