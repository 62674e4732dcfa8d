package com.alibaba.ariver.resource.api.extension;

import com.alibaba.ariver.kernel.api.extension.Extension;
import com.alibaba.ariver.resource.api.ResourceContext;
import com.alibaba.ariver.resource.api.content.ResourcePackage;
import com.alibaba.ariver.resource.api.models.PluginModel;

import java.util.Set;

// Stand-in for the mini-app kernel's PackageQueryPoint: the extension that makes an app's main, extra and plugin packages.
public interface PackageQueryPoint extends Extension {
    ResourcePackage getMainPackage(ResourceContext resourceContext);

    Set<ResourcePackage> getResourcePackages(ResourceContext resourceContext);

    ResourcePackage createPluginPackage(PluginModel pluginModel, ResourceContext pluginContext);
}
