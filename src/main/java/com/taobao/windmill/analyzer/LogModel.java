/*
 * Carries one log event between sessions and receivers as public fields, and renders it as a JSON
 * string for the log service.
 */
package com.taobao.windmill.analyzer;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class LogModel implements Serializable {
  public String traceId;
  public String requestId;
  public String wmlId;
  public LogStatus status;
  public String tag;
  public String stage;
  public String label;
  public String appType;
  public String wmlVersion;
  public String templateId;
  public String templateVersion;
  public String subProcess;
  public String errorCode;
  public String errorMsg;

  public Serializable info;

  // Convert Log Object To JsonString
  @Override
  public String toString() {
    // requestId is written only when not empty; the other fields are written even when null.
    JSONObject jsonObject = new JSONObject();
    jsonObject.put("traceId", traceId);
    if (!TextUtils.isEmpty(requestId)) {
      jsonObject.put("requestId", requestId);
    }
    jsonObject.put("wmlId", wmlId);
    jsonObject.put("stage", stage);
    jsonObject.put("tag", tag);
    // Requires status to be set, since toString() is called on it.
    jsonObject.put("status", status.toString());
    // When either error field has text, both are merged into info. A null info becomes a two-key
    // map, a Map gets the keys added in place, and any other value is wrapped under "data". The
    // field itself is replaced or changed, so a second call sees the merged form.
    if (!TextUtils.isEmpty(errorCode) || !TextUtils.isEmpty(errorMsg)) {
      if (info == null) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("errorCode", errorCode);
        map.put("errorMsg", errorMsg);
        info = map;
      } else {
        if (info instanceof Map) {
          Map m = (Map)info;
          m.put("errorCode", errorCode);
          m.put("errorMsg", errorMsg);
        } else {
          HashMap<String, Object> map = new HashMap<String, Object>();
          map.put("errorCode", errorCode);
          map.put("errorMsg", errorMsg);
          map.put("data", info);
          info = map;
        }
      }

    }
    jsonObject.put("info", info);
    return  jsonObject.toJSONString();
  }
}
