/*
 * Default receiver that forwards log models to two services looked up through ServiceLocator. For
 * monitored events it builds a JSON summary and reports it to ActivityService as an error entry or
 * a success entry. Every event is then written, as the model's JSON string, to LogService and to
 * logcat according to its level. When a service is missing, its part is skipped.
 */
package com.taobao.windmill.analyzer;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.taobao.windmill.ServiceLocator;
import com.taobao.windmill.service.ActivityService;
import com.taobao.windmill.service.LogService;

public class WindmillLogReceiver implements LogReceiver {

  public static final String BIZ_NAME = "windmill";

  WindmillLogReceiver() {
  }

  @Override
  public void onLog(int level, LogModel logModel, boolean monitor) {
    if(monitor) {
      ActivityService activityService = ServiceLocator.getService(ActivityService.class);
      if (activityService != null) {
        JSONObject jsonObject = new JSONObject();
        // Only JSONObject info is copied in; other info types are left out, while the fields below
        // are still added on top.
        if (logModel.info instanceof JSONObject) {
          jsonObject.putAll((JSONObject) logModel.info);
        }
        jsonObject.put("traceId", logModel.traceId);
        if (!TextUtils.isEmpty(logModel.requestId)) {
          jsonObject.put("requestId", logModel.requestId);
        }
        jsonObject.put("wmlId", logModel.wmlId);
        jsonObject.put("wmlVersion", logModel.wmlVersion);

        if (!TextUtils.isEmpty(logModel.templateId)) {
          jsonObject.put("templateId", logModel.templateId);
        }
        if (!TextUtils.isEmpty(logModel.templateVersion)) {
          jsonObject.put("templateVersion", logModel.templateVersion);
        }
        jsonObject.put("appType", logModel.appType);
        jsonObject.put("subProcess", logModel.subProcess);
        // Empty error text falls back to "ERROR" and "unknown", so tag "load" with no code reports
        // the name "load_ERROR".
        if (logModel.status == LogStatus.ERROR) {
          String errorCode = logModel.errorCode;
          String errorMsg = logModel.errorMsg;
          if (TextUtils.isEmpty(errorCode)) {
            errorCode = "ERROR";
          }
          if (TextUtils.isEmpty(errorMsg)) {
            errorMsg = "unknown";
          }
          activityService.navigate(BIZ_NAME, logModel.stage, logModel.tag + "_" + errorCode, errorMsg, jsonObject.toJSONString());
        } else {
          // SUCCESS and NORMAL share the fixed name "wml_success" with no message.
          activityService.navigate(BIZ_NAME, logModel.stage, "wml_success", null, jsonObject.toJSONString());
        }
      }
    }
    LogService logService = ServiceLocator.getService(LogService.class);
    if(logService != null) {
      String content = logModel.toString();
      // Groups entries per app, e.g. wmlId "x1" logs under "windmill.x1".
      String tag = "windmill." + logModel.wmlId;
      switch (level) {
        case Log.DEBUG:
          logService.info(tag, content);
          Log.d("windmill_new", content);
          break;
        case Log.INFO:
          logService.debug(tag, content);
          Log.i("windmill_new", content);
          break;
        case Log.WARN:
          logService.warn(tag, content);
          Log.w("windmill_new", content);
          break;
        case Log.ERROR:
          logService.error(tag, content);
          Log.e("windmill_new", content);
          break;
        // Levels other than these four, such as VERBOSE, reach neither LogService nor logcat.
        default:
          break;
      }
    }
  }
}
