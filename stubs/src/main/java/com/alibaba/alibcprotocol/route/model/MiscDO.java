package com.alibaba.alibcprotocol.route.model;

import com.alibaba.fastjson.JSONObject;

// Stand-in for the Baichuan protocol's MiscDO: the config's miscellany (mini-app config, suite config API).
public class MiscDO {
    private JSONObject miniConfJson;
    private String extConfigApi;

    public JSONObject getMiniConfJson() {
        return miniConfJson;
    }

    public String getExtConfigApi() {
        return extConfigApi;
    }
}
