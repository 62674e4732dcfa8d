/*
 * Extension point for mini app lifecycle events: app start with its Uri and extra Bundle,
 * creation, and per-page resume, pause and destroy, plus moves to the background and foreground.
 * Each page event carries the app id, the page id and an options Bundle.
 */
package com.alibaba.triver.point;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.alibaba.ariver.kernel.api.extension.Extension;

/**
 * 小程序生命周期拓展入参
 */
public interface TriverLifecyclePoint extends Extension {

    void onStartApp(Context applicationContext, Uri uri, Bundle extendInfo);

    void onCreate();

    /**
     * 小程序每个页面onResume时调用
     */
    void onResume(String appId, String pageId, Bundle options);

    /**
     * 小程序每个页面onPause时调用
     */
    void onPause(String appId, String pageId, Bundle options);

    /**
     * 小程序每个页面onDestroy时调用
     */
    void onDestroy(String appId, String pageId, Bundle options);

    /**
     * 小程序移动到后台使调用该方法
     */
    void onMoveBackground(String appId, String pageId, Bundle options);

    /**
     * 小程序移动到前台时调用该方法
     */
    void onMoveForeground(String appId, String pageId, Bundle options);
}
