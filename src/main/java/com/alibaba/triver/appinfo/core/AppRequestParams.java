/*
 * Describes one app-info request: a main app plus extra apps, each mapped to a version, where "*"
 * means no specific version. getRequests turns them into the JSON array that a client sends.
 */
package com.alibaba.triver.appinfo.core;

import android.os.Bundle;
import android.util.Pair;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class AppRequestParams implements Serializable {
    public JSONObject params;
    public String oriUrl;
    public Bundle startParams;

    //主request
    public Pair<String, String> mainRequest;
    public String mainRequestType;

    //扩展request
    public Map<String, String> extRequest;
    //两个request的key组成batchrequest
    public boolean notOnline = false;

    public boolean needCache = true;

    /**
     * Removes the main appId from extRequest, changing the field, so that app is not sent twice,
     * then lists the main entry first and the extras in the map's key order. Example: main
     * ("A","*") with extras {A:"*", B:"2"} gives [{appId:A}, {appId:B, version:2}].
     */
    public JSONArray getRequests() {
        if (extRequest == null) {
            extRequest = new HashMap<String, String>();
        }
        if (mainRequest != null) {
            extRequest.remove(mainRequest.first);
        }

        JSONArray ret = new JSONArray();
        if (mainRequest != null) {
            JSONObject json = new JSONObject();
            json.put("appId", mainRequest.first);
            if (mainRequest.second != null && !"*".equals(mainRequest.second)) {
                json.put("version", mainRequest.second);
            }
            // Extra params are attached to the main entry only.
            if (params != null) {
                json.put("params", params);
            }
            ret.add(json);
        }
        if (extRequest != null && !extRequest.isEmpty()) {
            Set<String> keys = extRequest.keySet();
            for (String key : keys) {
                JSONObject json = new JSONObject();
                json.put("appId", key);
                String version = extRequest.get(key);
                if (!"*".equals(version)) {
                    json.put("version", version);
                }
                ret.add(json);
            }
        }
        return ret;
    }
}
