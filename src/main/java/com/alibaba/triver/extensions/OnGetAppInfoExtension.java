/*
 * Records two launch-monitoring points, appInfoFinish then packageRequestStart, on the app's
 * sub-monitor data once the app model info is obtained. The app is supplied through setNode as a
 * weak reference. Nothing is recorded if the reference was never set, has been cleared, or the app
 * has no sub-monitor data.
 */
package com.alibaba.triver.extensions;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.kernel.api.node.NodeAware;
import com.alibaba.ariver.resource.api.extension.AppModelInitPoint;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.triver.kit.api.appmonitor.LaunchMonitorData;
import com.alibaba.triver.kit.api.appmonitor.LaunchMonitorUtils;

import java.lang.ref.WeakReference;

/**
 * 获取appInfo信息后,增加子launch point
 */
public class OnGetAppInfoExtension implements NodeAware<App>, AppModelInitPoint{
    /**
     * Weak reference so this extension does not keep the App alive; assigned through setNode.
     */
    private WeakReference<App> appRef;

    @Override
    public void onGetAppInfo(AppModel appModel) {
        if(appRef != null){
            App app = appRef.get();
            if(app != null){
                LaunchMonitorData subMonitorData = LaunchMonitorUtils.getSubMonitorData(app);
                if(subMonitorData != null){
                    //打点appInfo完成，后续增加包下载
                    subMonitorData.addPoint("appInfoFinish");
                    // Both points are added at the same moment, in this order, marking the end of
                    // the app info step and the start of the package request.
                    subMonitorData.addPoint("packageRequestStart");
                }
            }
        }
    }

    @Override
    public void onInitialized() {

    }

    @Override
    public void onFinalized() {

    }

    @Override
    public void setNode(WeakReference<App> node) {
        this.appRef = node;
    }

    @Override
    public Class<App> getNodeType() {
        return App.class;
    }
}
