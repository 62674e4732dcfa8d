/*
 * Decides whether an app id counts as official for the App node it is attached to, by reading the
 * "official" flag in extend infos. isOfficial returns false until setNode has supplied an app.
 */
package com.alibaba.triver.open.impl;

import android.text.TextUtils;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.kernel.api.node.NodeAware;
import com.alibaba.ariver.permission.api.extension.OfficialAppPoint;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.models.DynamicPluginInfo;
import com.alibaba.ariver.resource.api.models.PluginModel;

import java.lang.ref.WeakReference;
import java.util.List;

public class OfficialAppImpl implements NodeAware<App>, OfficialAppPoint {

    private App app;

    @Override
    public boolean isOfficial(String appId) {
        if (app == null) {
            return false;
        }
        AppModel appModel = app.getData(AppModel.class);
        if (appModel != null) {
            // When the app has extend infos whose official value is not "true", every id is
            // refused, plugins included.
            if (appModel.getExtendInfos() != null &&
                    !"true".equals(appModel.getExtendInfos().getString("official"))) {
                return false;
            }
            // For a non-empty id other than the app's own, the first plugin with that id decides
            // by its own flag, checking the static list before the dynamic list. An id found in
            // neither list falls through to the app's flag.
            if (!TextUtils.equals(appModel.getAppId(), appId) &&
                    !TextUtils.isEmpty(appId)) {
                List<PluginModel> plugins = appModel.getAppInfoModel().getPlugins();
                if (plugins != null) {
                    for (PluginModel plugin : plugins) {
                        if (TextUtils.equals(plugin.getAppId(), appId)) {
                            return plugin.getExtendInfo() != null && "true".equals(plugin.getExtendInfo().getString("official"));
                        }
                    }
                }
                DynamicPluginInfo dynamicPluginInfo = app.getData(DynamicPluginInfo.class);
                if (dynamicPluginInfo != null && dynamicPluginInfo.getPluginModels() != null) {
                    for (PluginModel plugin : dynamicPluginInfo.getPluginModels()) {
                        if (TextUtils.equals(plugin.getAppId(), appId)) {
                            return plugin.getExtendInfo() != null && "true".equals(plugin.getExtendInfo().getString("official"));
                        }
                    }
                }
            }
            // With no extend infos at all, the early refusal is skipped, so a plugin above can
            // still be official while the app itself is not.
            return appModel.getExtendInfos() != null && "true".equals(appModel.getExtendInfos().getString("official"));
        }
        return false;
    }

    @Override
    public void onInitialized() {

    }

    @Override
    public void onFinalized() {

    }

    @Override
    public void setNode(WeakReference<App> nodeWeakReference) {
        // The referent is kept as a strong reference; a cleared weak reference leaves app null.
        this.app = nodeWeakReference.get();
    }

    @Override
    public Class<App> getNodeType() {
        return App.class;
    }
}
