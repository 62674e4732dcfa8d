/*
 * Mtop proxy variant that sends requests through the Mtop instance keyed "OPEN" on the application
 * context, and tags each business with the baichuan open-biz.
 */
package com.alibaba.alibctriver.extensions;

import android.content.Context;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.triver.inside.impl.MtopProxyImpl;
import com.alibaba.triver.kit.api.model.RequestParams;
import com.taobao.tao.remotebusiness.MtopBusiness;

import mtopsdk.mtop.intf.Mtop;

public class AlibcMtopProxyImpl extends MtopProxyImpl {
    @Override
    protected Mtop getMtopInstance(String tag, RequestParams params) {
        Context context = RVProxy.get(RVEnvironmentService.class).getApplicationContext();
        return Mtop.instance("OPEN", context);
    }

    @Override
    protected void configMtopBusiness(MtopBusiness mtopBusiness, RequestParams params) {
        // Parent configuration runs first; clearing the three custom domains and setting open-biz
        // afterwards makes these values win.
        super.configMtopBusiness(mtopBusiness, params);
        mtopBusiness.mtopProp.customOnlineDomain = "";
        mtopBusiness.mtopProp.customDailyDomain = "";
        mtopBusiness.mtopProp.customPreDomain = "";
        mtopBusiness.setOpenBiz("baichuan");
    }
}
