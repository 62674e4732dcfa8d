/*
 * Public-field holder for an app's logo, name, description, type strings, loading type and extra
 * JSON data.
 */
package com.alibaba.triver.kit.api.model;

import com.alibaba.fastjson.JSONObject;

public class EntryInfo {
    public String appLogo;
    public String appName;
    public String desc;
    public String frameType;
    public String appType;
    public String subBizType;
    public int     loadingType;
    public JSONObject extraInfo;
}
