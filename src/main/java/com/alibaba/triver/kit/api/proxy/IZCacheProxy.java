package com.alibaba.triver.kit.api.proxy;

import android.os.Bundle;

import com.alibaba.ariver.kernel.api.annotation.Remote;
import com.alibaba.ariver.kernel.api.annotation.ThreadType;
import com.alibaba.ariver.kernel.api.extension.Extension;
import com.alibaba.ariver.kernel.common.Proxiable;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.models.PluginModel;

/**
 * 提供 ZCache miniPackage 操作
 */

public interface IZCacheProxy extends Proxiable {

    /**
     * 同父进程进行Config同步
     */
    @ThreadType(ExecutorType.SYNC)
    void syncSubProcessConfig();

    /**
     * 获得本地包路径，没有的话，尝试去ZCache get&download
     * @param appId
     * @param version
     * @return path
     */
    @ThreadType(ExecutorType.SYNC)
    String getMiniAppFilePath(String appId, String version);

    /**
     * 获得本地包路径（远程调用）
     * @param appId
     * @param version
     * @return path
     */
    @ThreadType(ExecutorType.SYNC)
    String getMiniAppFilePathRemote(String appId, String version);

    /**
     * 更新AZCache，尝试去ZCache download
     * @param appId
     * @param version
     * @param type manifest version
     * @return
     */
    @ThreadType(ExecutorType.SYNC)
    Bundle updatePackRemote(String appId, String version, int type);

    /**
     * 移除AZCache
     * @param appId
     */
    @ThreadType(ExecutorType.SYNC)
    void removeAZCacheRemote(String appId);

    /**
     * 设置zCache开关
     * @param switchOpen
     * @param env
     */
    @ThreadType(ExecutorType.SYNC)
    void setConfig(boolean switchOpen, String env);

    /**
     * 查看zCache开关状态
     * @param env
     * @return
     */
    @ThreadType(ExecutorType.SYNC)
    boolean isZCacheOpenByAppKey(String env);

    /**
     * Extension point for the two non-remote calls; both are synchronous per ThreadType.
     */
    interface ZCachePoint extends Extension {
        @ThreadType(ExecutorType.SYNC)
        void syncSubProcessConfig();
        @ThreadType(ExecutorType.SYNC)
        String getMiniAppFilePath(String appId, String version);
    }

    /**
     * Remote extension point for the three remote calls, kept apart from ZCachePoint so that only
     * these carry Remote.
     */
    @Remote
    interface ZCachePointRemote extends Extension {
        /**
         * 更新AZCache，尝试去ZCache download
         * @param appId
         * @param version
         * @param type manifest version
         * @return
         */
        @ThreadType(ExecutorType.SYNC)
        Bundle updatePackRemote(String appId, String version, int type);

        /**
         * 获得本地包路径，没有的话，尝试去ZCache get&download
         * @param appId
         * @param version
         * @return path
         */
        @ThreadType(ExecutorType.SYNC)
        String getMiniAppFilePathRemote(String appId, String version);

        /**
         * 移除AZCache
         * @param appId
         */
        @ThreadType(ExecutorType.SYNC)
        void removeAZCacheRemote(String appId);
    }

    /**
     * 尝试去ZCache download
     * @param appModel
     */
    @ThreadType(ExecutorType.SYNC)
    void updatePackRemoteDiscOnly(AppModel appModel);

    /**
     * Plugin overload of updatePackRemoteDiscOnly; it is also synchronous.
     */
    @ThreadType(ExecutorType.SYNC)
    void updatePackRemoteDiscOnly(PluginModel pluginModel);
}
