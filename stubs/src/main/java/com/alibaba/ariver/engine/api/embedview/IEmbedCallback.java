package com.alibaba.ariver.engine.api.embedview;

import com.alibaba.fastjson.JSONObject;

// Stand-in for the mini-app kernel's IEmbedCallback: the page's answer to an embed view's event.
public interface IEmbedCallback {
    void onResponse(JSONObject response);
}
