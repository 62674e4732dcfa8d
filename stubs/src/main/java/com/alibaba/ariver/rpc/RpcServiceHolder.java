package com.alibaba.ariver.rpc;

import com.alipay.mobile.framework.service.common.MpaasRpcService;

// Stand-in for the mini-app kernel's holder of the RPC service.
public class RpcServiceHolder {
    private static final MpaasRpcService SERVICE = new MpaasRpcService();

    public static MpaasRpcService get() {
        return SERVICE;
    }
}
