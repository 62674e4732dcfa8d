/*
 * Builds a gateway request from RequestParams, sends it synchronously on the calling thread, and
 * splits the answer into success or failure. Subclasses decode the raw body through
 * configSuccessResponse and configFailureResponse, which both receive the response's byte data,
 * and parseJSON is a helper they can share. AsyncRequestClient reuses execute on an executor
 * thread.
 */
package com.alibaba.triver.kit.api.network;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.model.RequestParams;
import com.taobao.tao.remotebusiness.MtopBusiness;

import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.intf.Mtop;

import java.nio.charset.StandardCharsets;

/**
 * Sends a request's API, version and parameter map through the API gateway on the calling thread; subclasses decode the
 * response body of a success and of a failure.
 */
public abstract class SyncRequestClient {

    private static final String TAG = "AriverTriver:SyncRequestClient";

    public CommonResponse execute(RequestParams params) {
        CommonResponse response = new CommonResponse();
        MtopRequest request = new MtopRequest();
        request.setApiName(params.api);
        request.setVersion(params.version);
        // The map from params.toMap() travels as one JSON string in the request's data field.
        request.setData(JSON.toJSONString(params.toMap()));
        // needLogin drives both the encoding flag and the session flag, so a request uses both or
        // neither.
        request.setNeedEcode(params.needLogin);
        request.setNeedSession(params.needLogin);
        // The gateway instance named "INNER" is fetched for the application context on every call.
        Mtop mtop = Mtop.instance("INNER", RVProxy.get(RVEnvironmentService.class).getApplicationContext());
        MtopResponse mtopResponse = MtopBusiness.build(mtop, request).syncRequest();
        // isApiSuccess picks the branch. On success errorCode and errorMsg stay null, and on
        // failure successData stays null.
        if (mtopResponse.isApiSuccess()) {
            response.success = true;
            response.successData = configSuccessResponse(mtopResponse.getBytedata());
        } else {
            RVLogger.e(TAG, params.api + " failed: " + mtopResponse.getRetCode() + " " + mtopResponse.getRetMsg());
            response.success = false;
            response.errorCode = mtopResponse.getRetCode();
            response.errorMsg = mtopResponse.getRetMsg();
            response.errorData = configFailureResponse(mtopResponse.getBytedata());
        }
        return response;
    }

    /**
     * Turns the raw success bytes, which may be null, into the object stored as successData.
     */
    protected abstract Object configSuccessResponse(byte[] response);

    protected abstract Object configFailureResponse(byte[] response);

    /** A response body as JSON; null for no body or one that doesn't parse. */
    protected static JSONObject parseJSON(byte[] response) {
        try {
            // The bytes are always read as UTF-8, whatever charset the response declares.
            return response == null ? null : JSON.parseObject(new String(response, StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }
}
