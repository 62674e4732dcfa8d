package com.alipay.mobile.framework.service.common;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.network.RVTransportService;
import com.alibaba.ariver.kernel.common.network.http.RVHttpRequest;
import com.alibaba.ariver.kernel.common.network.http.RVHttpResponse;
import com.alibaba.ariver.kernel.common.utils.IOUtils;
import com.alipay.mobile.common.rpc.RpcException;
import com.alipay.mobile.common.rpc.RpcInvokeContext;
import com.alipay.mobile.framework.service.ext.SimpleRpcService;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Stand-in for the mobile gateway client: SimpleRpcService calls are POSTed through the kernel's
// RVTransportService to the context's gateway url (default: system property "triver.rpc.gateway")
// with the operation type in the "Operation-Type" header. Other RPC interfaces are not served.
public class MpaasRpcService {
    private final SimpleRpcService simpleRpcService = new SimpleRpcService() {
        @Override
        public String executeRPC(String operationType, String requestData, Map<String, String> headers) {
            byte[] body = requestData != null ? requestData.getBytes(Charset.forName("UTF-8")) : new byte[0];
            return new String(send(operationType, body, headers), Charset.forName("UTF-8"));
        }

        @Override
        public byte[] executeRPC(String operationType, byte[] requestData, Map<String, String> headers) {
            return send(operationType, requestData, headers);
        }
    };
    private final RpcInvokeContext simpleContext = new RpcInvokeContext();

    public MpaasRpcService() {
        simpleContext.gwUrl = System.getProperty("triver.rpc.gateway");
    }

    @SuppressWarnings("unchecked")
    public <T> T getRpcProxy(Class<T> clazz) {
        if (clazz == SimpleRpcService.class) {
            return (T) simpleRpcService;
        }
        throw new RpcException(4001, "no rpc proxy for " + clazz, null);
    }

    public RpcInvokeContext getRpcInvokeContext(Object proxy) {
        return proxy == simpleRpcService ? simpleContext : null;
    }

    private byte[] send(String operationType, byte[] body, Map<String, String> headers) {
        if (simpleContext.gwUrl == null) {
            throw new RpcException(4002, "no rpc gateway set", null);
        }
        Map<String, String> requestHeaders = new HashMap<>(simpleContext.requestHeaders);
        if (headers != null) {
            requestHeaders.putAll(headers);
        }
        requestHeaders.putAll(simpleContext.extParams);
        // Body and headers go out as given, with no request signing or encryption, which the
        // mobile gateway client adds to its calls.
        requestHeaders.put("Operation-Type", operationType);
        requestHeaders.put("Content-Type", "application/json");
        RVHttpResponse response = RVProxy.get(RVTransportService.class).httpRequest(RVHttpRequest.newBuilder()
                .url(simpleContext.gwUrl).method("POST").headers(requestHeaders).requestData(body)
                .timeout(simpleContext.timeout).build());
        if (response == null) {
            throw new RpcException(2, "network error", null);
        }
        Map<String, String> responseHeaders = new HashMap<>();
        if (response.getHeaders() != null) {
            for (Map.Entry<String, List<String>> entry : response.getHeaders().entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null && !entry.getValue().isEmpty()) {
                    responseHeaders.put(entry.getKey(), entry.getValue().get(0));
                }
            }
        }
        simpleContext.setResponseHeaders(responseHeaders);
        if (response.getStatusCode() != 200) {
            throw new RpcException(response.getStatusCode(), "http status " + response.getStatusCode(), null);
        }
        byte[] bytes = response.getResStream() != null ? IOUtils.readToByte(response.getResStream()) : null;
        return bytes != null ? bytes : new byte[0];
    }
}
