package com.alibaba.ariver.resource.api.models;

import com.alibaba.fastjson.JSONObject;

// Stand-in for the mini-app kernel's TemplateExtModel: the per-app extension data of an app built from a template.
public class TemplateExtModel {
    private boolean extEnable;
    private JSONObject extObj;

    public boolean isExtEnable() {
        return extEnable;
    }

    public void setExtEnable(boolean extEnable) {
        this.extEnable = extEnable;
    }

    public JSONObject getExtObj() {
        return extObj;
    }

    public void setExtObj(JSONObject extObj) {
        this.extObj = extObj;
    }
}
