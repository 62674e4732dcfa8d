package com.alibaba.ariver.kernel.common.rpc;

import java.util.Map;

// Stand-in for the mini-app kernel's RPC response: headers and body.
public class RVRpcResponse {
    private final Map<String, String> headers;
    private final String response;
    private final String traceId;

    public RVRpcResponse(Map<String, String> headers, String response, String traceId) {
        this.headers = headers;
        this.response = response;
        this.traceId = traceId;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getResponse() {
        return response;
    }
}
