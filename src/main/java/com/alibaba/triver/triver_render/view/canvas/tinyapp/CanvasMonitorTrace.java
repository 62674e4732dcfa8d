/*
 * Turns canvas lifecycle data into monitoring records sent through the ITriverAppMonitorProxy
 * obtained from RVProxy. A dump arriving alone becomes an Init counter of 1. An FPS sample with
 * its dump becomes a Performance stat. Both are tagged with app id, page path, canvas id and
 * context type, while the startup and memory overloads record nothing.
 */
package com.alibaba.triver.triver_render.view.canvas.tinyapp;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.mobile.canvas.data.CanvasDumpInfo;
import com.alibaba.mobile.canvas.data.CanvasFpsInfo;
import com.alibaba.mobile.canvas.data.CanvasMemoryInfo;
import com.alibaba.mobile.canvas.data.CanvasStartupInfo;
import com.alibaba.mobile.canvas.misc.CanvasDataTrace;
import com.alibaba.mobile.tinycanvas.misc.TinyAppEnv;
import com.alibaba.triver.kit.api.proxy.ITriverAppMonitorProxy;

import java.text.DecimalFormat;

public class CanvasMonitorTrace extends CanvasDataTrace {

    /**
     * May be null; the reports then carry the literal string "null" for app_id and page_url rather
     * than leaving the keys out.
     */
    private TinyAppEnv appEnv;

    public static final String MONITOR_MODULE = "GCanvasTriver";

    public static final String EVENT_INIT = "Init";

    public static final String EVENT_PERFORMANCE = "Performance";

    public CanvasMonitorTrace(TinyAppEnv appEnv){
        this.appEnv = appEnv;
    }

    @Override
    public void a(CanvasStartupInfo startupInfo, CanvasDumpInfo dumpInfo) {
    }

    @Override
    public void a(CanvasDumpInfo info) {
        JSONObject param = new JSONObject();
        if(appEnv != null){
            param.put("app_id",appEnv.getAppId());
            param.put("page_url",appEnv.getPagePath());
        }else {
            param.put("app_id","null");
            param.put("page_url","null");
        }
        param.put("canvas_id",info.canvasDesc.getCanvasId());
        param.put("context",info.contextType);
        RVProxy.get(ITriverAppMonitorProxy.class).trackCounter(MONITOR_MODULE,EVENT_INIT,1,param.toJSONString());

    }

    @Override
    public void a(CanvasFpsInfo fpsInfo, CanvasDumpInfo dumpInfo) {
        JSONObject extParams = new JSONObject();
        if(appEnv != null){
            extParams.put("app_id",appEnv.getAppId());
            extParams.put("page_url",appEnv.getPagePath());
        }else {
            extParams.put("app_id","null");
            extParams.put("page_url","null");
        }
        extParams.put("context",dumpInfo.contextType);
        extParams.put("canvas_id",dumpInfo.canvasDesc.getCanvasId());
        // The pattern keeps at most two decimals and drops trailing zeros, so an average of 59.456
        // is sent as the string "59.46" and 60.0 as "60".
        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        JSONObject argvs = new JSONObject();
        argvs.put("fps",decimalFormat.format(fpsInfo.avgFps));
        // Draw calls are not measured here; this field is always sent as 0.
        argvs.put("drawcall",0);
        RVProxy.get(ITriverAppMonitorProxy.class).trackStat(MONITOR_MODULE,EVENT_PERFORMANCE,extParams,argvs);
    }

    @Override
    public void a(CanvasMemoryInfo memoryInfo, CanvasDumpInfo dumpInfo) {

    }

}
