package com.alibaba.ariver.kernel.common.rpc;

import com.alibaba.ariver.kernel.api.node.Node;
import com.alibaba.ariver.kernel.common.Proxiable;

import java.util.Map;

// Stand-in for the mini-app kernel's RPC proxy (implemented by the project's RpcProxyImpl).
public interface RVRpcProxy extends Proxiable {
    <T> T getRpcProxy(Class<T> rpcProxyClazz);

    <T> T getPBRpcProxy(Class<T> rpcProxyClazz);

    <T> T getRpcProxy(Class<T> rpcProxyClazz, RVRpcConfig config);

    <T> T getPBRpcProxy(Class<T> rpcProxyClazz, RVRpcConfig config);

    RVRpcResponse sendSimpleRpc(Node node, boolean isBase64, String operationType, RVRpcConfig config,
                                Object requestData, Map<String, String> attachments);

    RVRpcResponse sendSimpleRpcJsapi(Node node, boolean isBase64, String operationType, RVRpcConfig config,
                                     Object requestData, Map<String, String> attachments);
}
