package com.alibaba.alibcprotocol.business;

import com.alibaba.baichuan.trade.common.mtop.AlibcMtop;
import com.alibaba.baichuan.trade.common.mtop.NetworkRequestListener;
import com.alibaba.fastjson.JSONObject;

// Stand-in for the Baichuan protocol's TBLiteJudgeBusiness: asks the trade service which client an item opens in. The
// request goes through the gateway as API "alibc.item.client.judge" with the params as its data; the answer's data
// ({"data": "<client key>"}) or the gateway's failure goes to the listener.
public class TBLiteJudgeBusiness {
    public static final String API = "alibc.item.client.judge";

    public void sendRequest(JSONObject params, NetworkRequestListener listener) {
        AlibcMtop.request(API, "1.0", params, listener);
    }
}
