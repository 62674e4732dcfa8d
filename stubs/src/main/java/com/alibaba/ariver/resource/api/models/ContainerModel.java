package com.alibaba.ariver.resource.api.models;

import com.alibaba.fastjson.JSONObject;

// Stand-in for the mini-app kernel's ContainerModel: the containerInfo part of AppModel, as a bean.
public class ContainerModel {
    private JSONObject launchParams;

    public JSONObject getLaunchParams() {
        return launchParams;
    }

    public void setLaunchParams(JSONObject launchParams) {
        this.launchParams = launchParams;
    }
}
