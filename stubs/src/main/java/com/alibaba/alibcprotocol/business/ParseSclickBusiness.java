package com.alibaba.alibcprotocol.business;

import com.alibaba.baichuan.trade.common.mtop.AlibcMtop;
import com.alibaba.baichuan.trade.common.mtop.NetworkRequestListener;
import com.alibaba.fastjson.JSONObject;

// Stand-in for the Baichuan protocol's ParseSclickBusiness: resolves an s.click link by the trade service. The request
// goes through the gateway as API "alibc.sclick.parse" with the params as its data; the answer's data
// ({"resultList": [...]}) or the gateway's failure goes to the listener.
public class ParseSclickBusiness {
    public static final String API = "alibc.sclick.parse";

    public void sendRequest(JSONObject params, NetworkRequestListener listener) {
        AlibcMtop.request(API, "1.0", params, listener);
    }
}
