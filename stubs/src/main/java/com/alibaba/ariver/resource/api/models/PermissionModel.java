package com.alibaba.ariver.resource.api.models;

import com.alibaba.fastjson.JSONArray;

// Stand-in for the mini-app kernel's PermissionModel: the permissions (e.g. allowed domains and JSAPIs) an app or plugin is granted, as a bean.
public class PermissionModel {
    /** The domains the app may load from (app.json "validDomain"). */
    private JSONArray validDomain;

    public JSONArray getValidDomains() {
        return validDomain;
    }

    public void setValidDomain(JSONArray validDomain) {
        this.validDomain = validDomain;
    }
}
