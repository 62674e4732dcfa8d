package com.alibaba.triver.appinfo.core;

import android.support.annotation.WorkerThread;

import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * {"path":"com.alibaba.triver.appinfo.core.AppInfoCallback","description":"请求AppInfo的回调接口"}
 **/
public interface AppInfoCallback {

    /**
     * 返回AppInfo
     *
     * @param appId
     * @param version
     * @param errorCode
     * @param appInfo
     */
    @WorkerThread
    void onAppInfoLoaded(String appId, String version, String errorCode, JSONObject appInfo);

    /**
     * 返回AppInfo列表数据
     *
     * @param key
     * @param appModels
     */
    @WorkerThread
    void onAppListLoaded(String key, List<AppModel> appModels);
}
