package com.alibaba.ariver.remoterpc.serivce;

import com.alibaba.ariver.kernel.common.Proxiable;

// Stand-in for the mini-app kernel's RPC environment: the app name and key the gateway knows the host by.
public interface RVRpcEnviromentService extends Proxiable {
    String getRpcAppName();

    String getRpcAppKey();
}
