package com.alibaba.ariver.resource.api.proxy;

import com.alibaba.ariver.kernel.common.Proxiable;

// Stand-in for the mini-app kernel's resource environment proxy: config variable and package signing keys.
public interface RVResourceEnviromentProxy extends Proxiable {
    String getConfigVariable();

    String getNewSignPublicKey();

    String getLegacySignPublicKey();
}
