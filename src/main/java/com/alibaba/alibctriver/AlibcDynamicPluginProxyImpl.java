/*
 * Supplies a fixed two-key JSON body that marks a dynamic plugin request as a preload.
 */
package com.alibaba.alibctriver;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.preload.IDynamicPluginParam;

/**
 * The extra body of a dynamic plugin info request made while preloading: its scene and load type.
 */
public class AlibcDynamicPluginProxyImpl implements IDynamicPluginParam {
    @Override
    public JSONObject addParam() {
        // A fresh object is built on each call, so a caller may add keys without changing later
        // requests.
        JSONObject param = new JSONObject();
        param.put("scene", "preload");
        param.put("loadType", "dynamic");
        return param;
    }
}
