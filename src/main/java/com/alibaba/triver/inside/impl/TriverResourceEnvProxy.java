/*
 * Supplies resource environment values. The config variable is the appName entry from the
 * environment proxy, returned as stored. Both signing public key lookups return null, which their
 * Nullable annotations allow.
 */
package com.alibaba.triver.inside.impl;

import android.support.annotation.Nullable;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.resource.api.proxy.RVResourceEnviromentProxy;
import com.alibaba.triver.kit.api.proxy.IEnvProxy;

public class TriverResourceEnvProxy implements RVResourceEnviromentProxy {
    @Override
    public String getConfigVariable() {
        String appName = RVProxy.get(IEnvProxy.class).getEnvValue("appName");
        return appName;
    }

    @Nullable
    @Override
    public String getNewSignPublicKey() {
        return null;
    }

    @Nullable
    @Override
    public String getLegacySignPublicKey() {
        return null;
    }
}
