package com.alibaba.baichuan.trade.common.mtop;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.tao.remotebusiness.MtopBusiness;

import java.nio.charset.StandardCharsets;

import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.intf.Mtop;

// Stand-in for the Baichuan trade SDK's gateway calls: sends one API request through the gateway stand-in (MtopBusiness,
// to the base address of "mtop.baseUrl") and hands its answer on as a NetworkResponse: the answer's "data" on success,
// the gateway's code and message on failure.
public class AlibcMtop {
    public static NetworkResponse request(String api, String version, JSONObject params) {
        MtopRequest request = new MtopRequest();
        request.setApiName(api);
        request.setVersion(version);
        request.setData(params == null ? "{}" : params.toJSONString());
        MtopResponse answer = MtopBusiness.build(Mtop.instance("OPEN", null), request).syncRequest();
        NetworkResponse response = new NetworkResponse();
        if (answer.isApiSuccess()) {
            JSONObject body = JSON.parseObject(new String(answer.getBytedata(), StandardCharsets.UTF_8));
            response.data = body.getJSONObject("data");
        } else {
            response.errorCode = answer.getRetCode();
            response.errorMsg = answer.getRetMsg();
        }
        return response;
    }

    /** The request sent, and the listener told, on a thread of its own. */
    public static void request(final String api, final String version, final JSONObject params, final NetworkRequestListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                NetworkResponse response = request(api, version, params);
                if (response.errorCode == null) {
                    listener.onSuccess(0, response);
                } else {
                    listener.onError(0, response);
                }
            }
        }, "AlibcMtop").start();
    }
}
