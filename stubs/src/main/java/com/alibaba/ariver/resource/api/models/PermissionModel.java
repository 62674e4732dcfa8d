package com.alibaba.ariver.resource.api.models;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.annotation.JsonProperty;

// Stand-in for the mini-app kernel's PermissionModel: the permissions (e.g. allowed domains and JSAPIs) an app or plugin is granted, as a bean.
public class PermissionModel {
    /** The domains the app may load from (app.json "validDomain"). */
    private JSONArray validDomain;

    @JsonProperty("validDomain")
    public JSONArray getValidDomains() {
        return validDomain;
    }

    public void setValidDomain(JSONArray validDomain) {
        this.validDomain = validDomain;
    }

    /** The JSAPIs the app may call ("jsapiList"); when absent, the app's API calls are not limited by name. */
    private JSONArray jsapiList;

    public JSONArray getJsapiList() {
        return jsapiList;
    }

    public void setJsapiList(JSONArray jsapiList) {
        this.jsapiList = jsapiList;
    }

    /** The mtop APIs sent without the permission check ("ignorePermissionCheckMtopApi"). */
    private JSONArray ignorePermissionCheckMtopApi;

    public JSONArray getIgnorePermissionCheckMtopApi() {
        return ignorePermissionCheckMtopApi;
    }

    public void setIgnorePermissionCheckMtopApi(JSONArray ignorePermissionCheckMtopApi) {
        this.ignorePermissionCheckMtopApi = ignorePermissionCheckMtopApi;
    }

    /** The native API scopes, by scope name ("nativeApiScopeConfig"). */
    private JSONObject nativeApiScopeConfig;

    public JSONObject getNativeApiScopeConfig() {
        return nativeApiScopeConfig;
    }

    public void setNativeApiScopeConfig(JSONObject nativeApiScopeConfig) {
        this.nativeApiScopeConfig = nativeApiScopeConfig;
    }

    /** The permission read from its JSON; null for null. */
    public static PermissionModel generateFromJSON(JSONObject json) {
        return json == null ? null : json.toJavaObject(PermissionModel.class);
    }
}
