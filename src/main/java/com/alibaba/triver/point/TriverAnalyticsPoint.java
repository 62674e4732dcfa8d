package com.alibaba.triver.point;

import android.content.Context;
import android.os.Bundle;

import com.alibaba.ariver.kernel.api.extension.Extension;
import com.alibaba.ariver.kernel.api.node.Node;

/**
 * 性能打点的拓展信息
 */
public interface TriverAnalyticsPoint extends Extension {

    /**
     * 拉起页面前预加载
     */
    boolean onStart(Context activity, Bundle options);

    /**
     * afterStartActivity
     */
    void onStartSuccess(Context activity, Bundle options);

    /**
     * 加载拉起页面
     */
    void showPrefetchActivity(Context activity, Node startApp);
}
