package com.alibaba.alibcprotocol.business;

import com.alibaba.baichuan.trade.common.mtop.NetworkRequestListener;
import com.alibaba.baichuan.trade.common.mtop.NetworkResponse;
import com.alibaba.fastjson.JSONObject;

// Stand-in for the Baichuan protocol's ParseSclickBusiness: its trade service is not available here, so every request fails.
public class ParseSclickBusiness {
    public void sendRequest(JSONObject params, NetworkRequestListener listener) {
        NetworkResponse response = new NetworkResponse();
        response.errorCode = "SERVICE_NOT_AVAILABLE";
        response.errorMsg = "ParseSclickBusiness is not available";
        listener.onError(0, response);
    }
}
