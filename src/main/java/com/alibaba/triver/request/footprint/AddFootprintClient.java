/*
 * Sends a signed-in request that records an app open. addFootprint hands the work to the network
 * executor and returns at once. The request carries only the app id, and both success and failure
 * responses are dropped.
 */
package com.alibaba.triver.request.footprint;

import android.os.Bundle;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.service.executor.RVExecutorService;
import com.alibaba.triver.kit.api.model.RequestParams;
import com.alibaba.triver.kit.api.network.SyncRequestClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Records that the user opened an app (API "mtop.triver.footprint.add" 1.0, signed in), in the background.
 */
public class AddFootprintClient extends SyncRequestClient {

    public static void addFootprint(final String appId, final Bundle startParams) {
        RVProxy.get(RVExecutorService.class).getExecutor(ExecutorType.NETWORK).execute(new Runnable() {
            @Override
            public void run() {
                // A new client for each call, run on the network executor. The caller gets no
                // result and no error.
                new AddFootprintClient().execute(new FootprintParam(appId, startParams));
            }
        });
    }

    @Override
    protected Object configSuccessResponse(byte[] response) {
        // The response body is not parsed; success and failure both give null.
        return null;
    }

    @Override
    protected Object configFailureResponse(byte[] response) {
        return null;
    }

    static class FootprintParam extends RequestParams {
        FootprintParam(String appId, Bundle startParams) {
            super(appId, startParams);
            // API, version and login flag are set after the super call, so these are the values
            // the request uses.
            this.api = "mtop.triver.footprint.add";
            this.version = "1.0";
            this.needLogin = true;
        }

        @Override
        public Map<String, Object> toMap() {
            // Only appId goes into the body. The start params given to the constructor are not put
            // in the map.
            Map<String, Object> map = new HashMap<>();
            map.put("appId", getAppId());
            return map;
        }
    }
}
