/*
 * execute turns RequestParams into a gateway request: api, version and needLogin are copied, and
 * the data map is sent as a JSON string. It then builds the business call on the instance from
 * getMtopInstance, lets configMtopBusiness adjust it and sends it synchronously. The response is
 * reduced to a ResponseDO holding the raw body bytes plus the return code and message.
 * executeAsync runs the same execute on the network executor and reports through the listener.
 */
package com.alibaba.triver.inside.impl;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.utils.ExecutorUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.triver.kit.api.model.RequestParams;
import com.alibaba.triver.kit.api.model.ResponseDO;
import com.alibaba.triver.kit.api.proxy.INetworkProxy;
import com.taobao.tao.remotebusiness.MtopBusiness;

import java.util.Map;

import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.intf.Mtop;

/**
 * Sends the container's own requests (RequestParams: api, version, data map) through the API gateway. Subclasses pick
 * the gateway instance and adjust each request.
 */
public class MtopProxyImpl implements INetworkProxy {

    @Override
    public ResponseDO execute(RequestParams requestParams) {
        MtopRequest request = new MtopRequest();
        request.setApiName(requestParams.api);
        request.setVersion(requestParams.version);
        // needLogin drives the needEcode flag.
        request.setNeedEcode(requestParams.needLogin);
        Map<String, Object> data = requestParams.toMap();
        // A null map sends the request with no data.
        if (data != null) {
            request.setData(JSON.toJSONString(data));
        }
        // The tag "INNER" is passed to the hook; subclasses may return another instance.
        MtopBusiness mtopBusiness = MtopBusiness.build(getMtopInstance("INNER", requestParams), request);
        configMtopBusiness(mtopBusiness, requestParams);
        // syncRequest blocks the calling thread until the gateway answers, so execute belongs on a
        // background thread.
        MtopResponse response = mtopBusiness.syncRequest();

        ResponseDO responseDO = new ResponseDO();
        responseDO.success = response.isApiSuccess();
        // The body stays raw bytes; callers parse it themselves.
        responseDO.data = response.getBytedata();
        responseDO.errorCode = response.getRetCode();
        responseDO.errorMsg = response.getRetMsg();
        return responseDO;
    }

    @Override
    public void executeAsync(final RequestParams requestParams, final RequestListener listener) {
        ExecutorUtils.execute(ExecutorType.NETWORK, new Runnable() {
            @Override
            public void run() {
                ResponseDO response = execute(requestParams);
                // With no listener the request is still sent and its result dropped.
                if (listener == null) {
                    return;
                }
                // Callbacks run on the network executor's thread, not the main thread.
                if (response.success) {
                    listener.onSuccess(response);
                } else {
                    listener.onFailure(response);
                }
            }
        });
    }

    protected Mtop getMtopInstance(String tag, RequestParams params) {
        // The instance is looked up by tag with the application context from the environment
        // service.
        return Mtop.instance(tag, RVProxy.get(RVEnvironmentService.class).getApplicationContext());
    }

    /**
     * Called on every request before it is sent; the default changes nothing.
     */
    protected void configMtopBusiness(MtopBusiness mtopBusiness, RequestParams params) {
    }
}
