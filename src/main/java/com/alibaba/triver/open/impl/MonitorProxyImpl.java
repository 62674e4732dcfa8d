/*
 * Turns flow and error tracking events into JSON records written to the log, and folds some events
 * into the shared TRiverConstant.BC_LINK_CODE bit mask. Both methods replace empty string fields
 * with "", stamp the current time and process name, copy ext entries into a nested "ext" object,
 * and log the record. An extra error-level copy is written when
 * CommonUtils.isCatchToolsLogForRelease() is true. Bits are only OR-ed into the mask, so once set
 * they stay set for the process.
 */
package com.alibaba.triver.open.impl;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.alibcprotocol.BCErrorEnum;
import com.alibaba.alibcprotocol.TRiverConstant;
import com.alibaba.ariver.kernel.common.utils.ProcessUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.inside.impl.RVMonitorProxyImpl;
import com.alibaba.triver.utils.CommonUtils;

import java.util.HashMap;
import java.util.Map;

public class MonitorProxyImpl extends RVMonitorProxyImpl {

    private static final String TAG = MonitorProxyImpl.class.getSimpleName();

    /**
     * 埋点接口
     *
     * @param eventId       事件标识
     * @param info          事件信息
     * @param stage         事件阶段
     * @param appId         小程序app
     * @param pageName      页面名称
     * @param ext           扩展信息
     */
    @Override
    public void flowLog(String eventId, String info, String stage, String appId, String pageName, Map<String, Object> ext) {
        try {
            // A null ext becomes an empty map, so the loop below runs zero times instead of
            // failing.
            if (ext == null) {
                ext = new HashMap<>();
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("eventId", TextUtils.isEmpty(eventId) ? "" : eventId);
            jsonObject.put("info", TextUtils.isEmpty(info) ? "" : info);
            jsonObject.put("stage", TextUtils.isEmpty(stage) ? "" : stage);
            jsonObject.put("appId", TextUtils.isEmpty(appId) ? "" : appId);
            jsonObject.put("pageName", TextUtils.isEmpty(pageName) ? "" : pageName);
            jsonObject.put("timeStamp", System.currentTimeMillis());
            JSONObject extJsonObject = new JSONObject();
            try {
                // Each value is stored as its String.valueOf text. A failure partway keeps the
                // entries already copied, and the record is still logged.
                for (Map.Entry entry : ext.entrySet()) {
                    if (entry != null) {
                        String key = (String) entry.getKey();
                        String value = String.valueOf(entry.getValue());
                        // Only for infos containing "sendMtop": a "data" value over 2000
                        // characters is replaced by a fixed placeholder, so a 2500-character
                        // response is not logged. A matching "api" value sets the LIVE_CPS_LAUNCH
                        // bit.
                        if (!TextUtils.isEmpty(info) && info.contains("sendMtop")) {
                            if ("data".equals(key)) {
                                if (value.length() > 2000) {
                                    value = "返回数据过长不展示";
                                }
                            } else if ("api".equals(key)) {

                                //cps接口，添加标记。
                                if ("mtop.uzjump.business.cps.click.add".equals(String.valueOf(value))) {
                                    TRiverConstant.BC_LINK_CODE = TRiverConstant.BC_LINK_CODE |
                                        BCErrorEnum.LIVE_CPS_LAUNCH.getValue();
                                }
                            }
                        }
                        extJsonObject.put(key, value);
                    }
                }
            } catch (Exception e) {
                // do nothing
            }
            jsonObject.put("ext", extJsonObject);
            jsonObject.put("processName", ProcessUtils.getProcessName());
            if (CommonUtils.isCatchToolsLogForRelease()) {
                RVLogger.e("Triver.flowLog", jsonObject.toJSONString());
            }
            RVLogger.d("flowLog", jsonObject.toJSONString());
        } catch (Throwable t) {
            RVLogger.w(Log.getStackTraceString(t));
        }
    }

    @Override
    public void errorLog(String errorCode, String errorMsg, String subType, String appId, String pageName, Map<String, Object> ext) {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("errorCode", TextUtils.isEmpty(errorCode) ? "" : errorCode);
            jsonObject.put("errorMsg", TextUtils.isEmpty(errorMsg) ? "" : errorMsg);
            jsonObject.put("subType", TextUtils.isEmpty(subType) ? "" : subType);
            jsonObject.put("appId", TextUtils.isEmpty(appId) ? "" : appId);
            jsonObject.put("pageName", TextUtils.isEmpty(pageName) ? "" : pageName);
            jsonObject.put("timeStamp", System.currentTimeMillis());
            JSONObject extJsonObject = new JSONObject();
            try {
                // Unlike flowLog, ext is not defaulted and values keep their types. A null ext
                // throws inside this inner try, and the record is still logged with an empty ext.
                for (Map.Entry entry : ext.entrySet()) {
                    if (entry != null) {
                        extJsonObject.put((String) entry.getKey(), entry.getValue());
                    }
                }
            } catch (Exception e) {
                // do nothing
            }
            // APP_INFO_FAIL records get two fixed support entries added to ext.
            if ("APP_INFO_FAIL".equals(errorCode)) {
                extJsonObject.put("错误码", "TA1000");
                extJsonObject.put("技术支持", "请根据错误码到答疑群@答疑机器人");
            }
            jsonObject.put("ext", extJsonObject);
            jsonObject.put("processName", ProcessUtils.getProcessName());
            if (CommonUtils.isCatchToolsLogForRelease()) {
                RVLogger.e("Triver.errorLog", jsonObject.toJSONString());
            }
            RVLogger.e("errorLog", jsonObject.toJSONString());

            // The bit update reads back the record built here, so it sees the "" defaults rather
            // than the raw arguments.
            updateLinkCodeByError(jsonObject);
        } catch (Throwable t) {
            RVLogger.e(TAG, t.getMessage());
        }
    }

    /**
     * Synchronized so that two error logs updating the shared mask at the same time do not
     * overwrite each other's bits.
     */
    private synchronized void updateLinkCodeByError(JSONObject errorObj) {
        if (null != errorObj) {
            // EXECUTE_JS_CONTEXT_FAIL sets its bit only when ext has a url containing the fixed
            // id, and APP_LOAD_CACHE_FAIL needs appId equal to that id. START_APP_FAIL sets its
            // bit for any app, and other codes change nothing.
            String targetErrorCode = errorObj.getString("errorCode");

            //小程序容器渲染出错
            if ("EXECUTE_JS_CONTEXT_FAIL".equals(targetErrorCode)) {
                JSONObject extObj = (JSONObject) errorObj.get("ext");
                if (null != extObj) {
                    String url = extObj.getString("url");
                    if (!TextUtils.isEmpty(url) &&
                        url.contains("3000000003738335")) {

                        //小程序渲染错误
                        TRiverConstant.BC_LINK_CODE = TRiverConstant.BC_LINK_CODE |
                            BCErrorEnum.JS_EXECUTE_ERROR_LAUNCH.getValue();
                    }
                }
            }

            //小程序下载/拉启插件 失败
            else if ("APP_LOAD_CACHE_FAIL".equals(targetErrorCode)) {

                String appId = errorObj.getString("appId");
                if ("3000000003738335".equals(appId)) {
                    TRiverConstant.BC_LINK_CODE = TRiverConstant.BC_LINK_CODE |
                        BCErrorEnum.PLUGIN_LOAD_ERROR_LAUNCH.getValue();
                }
            }

            //小程序生命周期出错
            else if ("START_APP_FAIL".equals(targetErrorCode)) {
                TRiverConstant.BC_LINK_CODE = TRiverConstant.BC_LINK_CODE |
                    BCErrorEnum.APP_START_ERROR_LAUNCH.getValue();
            }

        }
    }

}
