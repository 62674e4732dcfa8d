/*
 * Account service variant that changes only the Mtop client: it returns the Mtop instance keyed
 * "OPEN", built on the application context from the Ariver environment service.
 */
package com.alibaba.alibctriver.extensions;

import android.content.Context;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.triver.inside.impl.AccountSerivceImpl;

import mtopsdk.mtop.intf.Mtop;

public class AlibcAccountServiceImpl extends AccountSerivceImpl {
    @Override
    protected Mtop getMtop() {
        Context context = RVProxy.get(RVEnvironmentService.class).getApplicationContext();
        return Mtop.instance("OPEN", context);
    }
}
