package com.alibaba.ariver.app.api;

import com.alibaba.fastjson.JSONObject;

// Stand-in for the mini-app kernel's EntryInfo: what the loading screen shows of an app (title, icon, slogan, extras).
public class EntryInfo {
    public String title;
    public String iconUrl;
    public String slogan;
    public JSONObject extraInfo;
}
