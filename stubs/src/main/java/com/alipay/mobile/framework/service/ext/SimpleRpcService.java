package com.alipay.mobile.framework.service.ext;

import java.util.Map;

// Stand-in for the mobile gateway's generic RPC: an operation type and its request body.
public interface SimpleRpcService {
    String executeRPC(String operationType, String requestData, Map<String, String> headers);

    byte[] executeRPC(String operationType, byte[] requestData, Map<String, String> headers);
}
