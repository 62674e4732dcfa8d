/*
 * Extension point called at the preload stages of a mini app. These include process creation and
 * death, app context creation, app close, app info and data prefetch at launch, page open,
 * resource RPC, resource preparation, package parsing and activity creation. Each callback
 * receives the objects available at its stage, such as the App, AppModel, PluginModel, launch
 * Bundle or Page, plus a scene and timestamp or an event tag where given. The interface itself
 * defines no order between these callbacks.
 */
package com.alibaba.triver.point;

import android.os.Bundle;

import com.alibaba.ariver.app.AppNode;
import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.kernel.api.extension.Extension;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.models.PluginModel;

import java.util.Map;

/**
 * 小程序预加载拓展点，可以在拓展中不同类型预加载的时候执行一些扩展逻辑
 */
public interface OnPreloadPoint extends Extension {

    /**
     * 小程序预加载资源包请求
     */
    void processCreatedPointPreload();

    /**
     * 预加载转正
     */
    void createAppContext(App app);

    /**
     * 小程序关闭时预加载
     */
    void closeAppPointPreload(App app);

    /**
     * 小程序启动时预加载
     */
    void appInfoPointPreload(String scene, long timeStamp, AppModel appModel, Bundle options);

    /**
     * 数据预请求
     */
    void dataPrefetch(AppNode appNode, String scene, long timeStamp, AppModel appModel, Bundle options);

    /**
     * 小程序open页面时预加载
     */
    void openPagePointPreload(Page page);

    void processDiedPreload();

    /**
     * 预加载rpc
     */
    void resourcePointPreload();

    /**
     * 小程序push/replace/switchTab/subPackage(预加载)时预加载
     */
    void prepareResources(AppModel versionModel, PluginModel pkg, String eventTag);

    /**
     * 小程序预加载资源包下载完成后
     */
    void afterParsePackages(App startApp, PluginModel pkg, String eventTag);

    /**
     * 获取res资源包 和 pkg包的结果
     */
    void createActivityPreload(Map<String, Object> preloadInfo);
}
