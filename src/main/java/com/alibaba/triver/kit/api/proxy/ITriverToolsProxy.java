/*
 * Controls a performance analyzer tool for an app: starts and stops it, reads and sets its open
 * flag, shows its floating view inside a ViewGroup, and saves app info.
 */
package com.alibaba.triver.kit.api.proxy;

import android.content.Context;
import android.support.annotation.WorkerThread;
import android.view.ViewGroup;

import com.alibaba.ariver.kernel.common.Proxiable;

import java.util.HashMap;

public interface ITriverToolsProxy extends Proxiable {

    String IS_TOOLS_OPEN = "isToolsOpen";

    /**
     * 性能分析工具开启
     * @param context
     * @param appId
     */
    void startAnalyzerTools(Context context, String appId);

    void stopAnalyzerTools();

    /**
     * 性能分析工具是否开启
     *
     * @return
     */
    boolean isToolsOpen();

    void setToolsOpen(boolean isToolsOpen);

    /**
     * 展示性能分析工具悬浮球
     */
    void showFloatView(Context context, ViewGroup viewGroup, String appId);

    @WorkerThread
    public void saveAnalyzerToolsAppInfo(Context context, HashMap params);
}
