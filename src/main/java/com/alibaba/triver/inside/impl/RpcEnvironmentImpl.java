/*
 * Supplies RPC identity values from the environment proxy. The app name is returned exactly as
 * stored, which may be empty or null. The app key falls back to the key configured in an Mtop
 * instance, and that instance is chosen by the app group.
 */
package com.alibaba.triver.inside.impl;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.remoterpc.serivce.RVRpcEnviromentService;
import com.alibaba.triver.kit.api.proxy.IEnvProxy;

import mtopsdk.mtop.intf.Mtop;

public class RpcEnvironmentImpl implements RVRpcEnviromentService {


    public String getRpcAppName() {
        String rpcAppName = RVProxy.get(IEnvProxy.class).getEnvValue("rpcAppName");
        return rpcAppName;
    }

    public String getRpcAppKey() {

        String appKey = RVProxy.get(IEnvProxy.class).getEnvValue("rpcAppKey");
        if (!TextUtils.isEmpty(appKey)) {
            return appKey;
        }

        // fall back to the app key configured in the mtop instance
        return getMtopInstance(RVProxy.get(RVEnvironmentService.class).getApplicationContext()).getMtopConfig().appKey;
    }

    /**
     * The AliApp group maps to the INNER Mtop instance, and every other group, including a null
     * group, maps to OPEN. Both are obtained with the application context, and only their config
     * app key is read here.
     */
    private Mtop getMtopInstance(Context context) {
        String appGroup = RVProxy.get(IEnvProxy.class).getAppGroup();
        if ("AliApp".equals(appGroup)) {
            return Mtop.instance("INNER", context);
        }

        return Mtop.instance("OPEN", context);

    }

}
