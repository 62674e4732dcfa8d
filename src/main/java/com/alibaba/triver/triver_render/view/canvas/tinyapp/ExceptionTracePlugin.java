/*
 * Forwards canvas exception reports to the app monitor as alarms under the GCanvasTriver module
 * and the exception event. Each report map is logged, then routed by whether it has a non-empty
 * eventName. Named reports take their message and app id from a JSON extraInfo string. Unnamed
 * ones build the message from the entries of an extParam map. Both paths call trackAlarm with
 * false first and the app id wrapped in a small JSON object.
 */
package com.alibaba.triver.triver_render.view.canvas.tinyapp;

import android.text.TextUtils;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.mobile.canvas.misc.CanvasUtil;
import com.alibaba.mobile.canvas.plugin.CanvasTracePlugin;
import com.alibaba.mobile.tinycanvas.util.TinyLogUtils;
import com.alibaba.triver.kit.api.proxy.ITriverAppMonitorProxy;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 画布异常上报实现
 */
public class ExceptionTracePlugin implements CanvasTracePlugin {

    public final static String EXCEPTION_EVENT = "exception";

    public final static String APP_ID_KEY = "appId";

    @Override
    public void a(Map<String, Object> parameters) {
        TinyLogUtils.i(String.format("[CanvasTracePlugin]:%s",parameters));
        //目前上报异常日志二种场景：
        //1、带eventName参数
        //2、不带eventName参数，从extParam中拼接信息
        String eventName = CanvasUtil.getMapStringValue(parameters,"eventName");
        if(!TextUtils.isEmpty(eventName)){
            reportEvent(parameters,eventName);
        }else{
            reportExtParams(parameters);
        }
    }

    /**
     * 带eventName的异常日志格式上报
     * @param parameters
     */
    private void reportEvent(Map<String, Object> parameters,String eventName){
        String msg = CanvasUtil.getMapStringValue(parameters, "message");
        String extraInfo = CanvasUtil.getMapStringValue(parameters, "extraInfo");
        //extraInfo是map类型的JSON字符串，appId从中取出
        String appId = "";
        // A missing, empty or unparsable extraInfo yields an empty map, which leaves appId as an
        // empty string in the alarm.
        Map<String,String> extars = parseExtraInfo(extraInfo);
        if(extars.containsKey(APP_ID_KEY)){
            appId = extars.get(APP_ID_KEY);
            extars.remove(APP_ID_KEY);
        }
        JSONObject extParams = new JSONObject();
        extParams.put("app_id",appId);
        //GL_INFO上报100722
        //其他上报102015
        String monitorCode = "";
        // The comparison is case-sensitive, so only the exact name GL_INFO reports under 100722;
        // every other name, such as gl_info, uses 102015.
        if(eventName.equals("GL_INFO")){
            monitorCode = "100722";
        }else {
            monitorCode = "102015";
        }
        RVProxy.get(ITriverAppMonitorProxy.class).trackAlarm(false
                , CanvasMonitorTrace.MONITOR_MODULE, EXCEPTION_EVENT, monitorCode, msg, extParams.toJSONString());
    }

    /**
     * 不带eventName的异常日志上报
     * @param parameters
     */
    private void reportExtParams(Map<String, Object> parameters){
        String appId = CanvasUtil.getMapStringValue(parameters, "appId");
        String eventId = CanvasUtil.getMapStringValue(parameters, "eventId");
        // Unlike the named path, the app id and alarm code here come straight from top-level keys
        // of the report map.
        Map<String, Object> extParam = (Map<String, Object>) parameters.get("extParam");

        JSONObject param = new JSONObject();
        param.put("app_id",appId);

        //拼接的信息长度超过100后不再继续拼接
        StringBuilder msgBuilder = new StringBuilder();
        if (extParam != null) {
            Iterator<Map.Entry<String, Object>> iterator = extParam.entrySet().iterator();
            for (; iterator.hasNext(); ) {
                Map.Entry<String, Object> entry = iterator.next();
                msgBuilder.append(entry.getKey()).append("-").append(entry.getValue().toString()).append("\n");
                // The length check runs after each entry is appended, so the message can pass 100
                // characters: entries adding 60 and then 50 characters give 110 before the loop
                // stops, and later entries are dropped.
                if (msgBuilder.length() > 100) {
                    break;
                }
            }
        }
        // The eventId value is used as the alarm code, and a missing extParam sends an empty
        // message.
        RVProxy.get(ITriverAppMonitorProxy.class).trackAlarm(false
                , CanvasMonitorTrace.MONITOR_MODULE, EXCEPTION_EVENT, eventId, msgBuilder.toString(), param.toJSONString());
    }

    private Map<String, String> parseExtraInfo(String extraInfo) {
        Map<String, String> extraInfoMap = new HashMap<>();
        // A parse failure is logged and the empty map created above is returned, so a bad
        // extraInfo never stops the alarm from being sent.
        try {
            if (TextUtils.isEmpty(extraInfo)) {
                return extraInfoMap;
            }

            JSONObject object = JSONObject.parseObject(extraInfo);
            if (object != null) {
                extraInfoMap = (Map) object;
            }
        } catch (Exception e) {
            TinyLogUtils.w("Canvas:Tiny", e);
        }
        return extraInfoMap;
    }
}
