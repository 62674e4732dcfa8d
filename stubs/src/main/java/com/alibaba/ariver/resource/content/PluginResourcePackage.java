package com.alibaba.ariver.resource.content;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.FileUtils;
import com.alibaba.ariver.resource.api.ResourceContext;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.models.PluginModel;
import com.alibaba.ariver.resource.api.proxy.RVPluginResourceManager;
import com.alibaba.ariver.resource.parser.ParseContext;

// Stand-in for the mini-app kernel's PluginResourcePackage: the installed package of a plugin, its files served under the
// host app's vhost, in __plugins__/<pluginId>/.
public class PluginResourcePackage extends BaseResourcePackage {
    private final PluginModel pluginModel;
    private final ResourceContext resourceContext;

    public PluginResourcePackage(PluginModel pluginModel, ResourceContext resourceContext) {
        super(pluginModel.getAppId());
        this.pluginModel = pluginModel;
        this.resourceContext = resourceContext;
    }

    public PluginModel getPluginModel() {
        return pluginModel;
    }

    @Override
    public AppModel getAppModel() {
        return resourceContext != null ? resourceContext.getAppModel() : null;
    }

    @Override
    protected void beforeParsePackage(ParseContext parseContext) {
        parseContext.onlineHost = FileUtils.combinePath(parseContext.onlineHost, "__plugins__/" + pluginModel.getAppId());
    }

    @Override
    protected String getInstallPath() {
        return RVProxy.get(RVPluginResourceManager.class).getInstallPath(pluginModel);
    }
}
