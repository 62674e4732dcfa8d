/*
 * Declares an extension point with two page pull-down callbacks: one for a refresh, and one for a
 * pull reaching the refresh distance with an int event type. Both are annotated for the URGENT
 * executor.
 */
package com.alibaba.triver.triver_render.extension;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.kernel.api.annotation.ThreadType;
import com.alibaba.ariver.kernel.api.extension.Extension;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;

public interface PagePulldownPoint extends Extension {

    /**
     * 下拉刷新
     * @param app App
     */
    @ThreadType(ExecutorType.URGENT)
    void onRefresh(App app);

    /**
     * 满足下拉刷新距离
     *
     * @param app App
     * @param EventType type
     */
    @ThreadType(ExecutorType.URGENT)
    void onReachPullRefreshDistance(App app, int EventType);
}
