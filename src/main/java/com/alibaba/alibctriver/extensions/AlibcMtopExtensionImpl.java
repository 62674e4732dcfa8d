/*
 * Mtop extension for mini-app requests. Every call goes through the Mtop instance keyed "OPEN"
 * built on the application context. Each business is tagged with open-biz baichuan, and its custom
 * online, daily and pre domains are blanked after the parent's setup. getDomain supplies
 * environment-specific hosts, and getUserAgent appends a Baichuan token built from the Mtop ttid
 * to the parent's user agent. buildMtopBusiness and configMtopBussiness only delegate to the
 * parent.
 */
package com.alibaba.alibctriver.extensions;

import android.content.Context;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.mtop.SendMtopParams;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.triver.inside.impl.MtopExtensionImpl;
import com.taobao.tao.remotebusiness.MtopBusiness;

import mtopsdk.mtop.domain.EnvModeEnum;
import mtopsdk.mtop.intf.Mtop;

public class AlibcMtopExtensionImpl extends MtopExtensionImpl {
    @Override
    protected void configMtopBusinessInner(MtopBusiness mtopBusiness, SendMtopParams params) {
        // The parent runs first, so the assignments below replace whatever custom domains and biz
        // it set.
        super.configMtopBusinessInner(mtopBusiness, params);

        mtopBusiness.setOpenBiz("baichuan");
        mtopBusiness.mtopProp.customOnlineDomain = "";
        mtopBusiness.mtopProp.customDailyDomain = "";
        mtopBusiness.mtopProp.customPreDomain = "";
    }

    @Override
    protected MtopBusiness buildMtopBusiness(App app, SendMtopParams params) {
        return super.buildMtopBusiness(app, params);
    }

    @Override
    protected void configMtopBussiness(App app, MtopBusiness mtopBusiness, SendMtopParams params) {
        super.configMtopBussiness(app, mtopBusiness, params);

    }

    @Override
    protected Mtop getMtopInstance(String tag, SendMtopParams params) {
        Context context = RVProxy.get(RVEnvironmentService.class).getApplicationContext();
        return Mtop.instance("OPEN", context);
    }

    @Override
    protected String getDomain(EnvModeEnum env, Mtop mtop) {
        // Only ONLINE and PREPARE map to a host; any other environment gets the empty string.
        String domain = "";
        switch (env) {
            case ONLINE:
                domain = "acs4miniapp.m.taobao.com";
                break;
            case PREPARE:
                domain = "acs4baichuan.wapa.taobao.com";
                break;
            default:
                break;
        }
        return domain;
    }

    @Override
    protected String getUserAgent(Context context) {
        Mtop mtopInstance = Mtop.instance("OPEN", RVProxy.get(RVEnvironmentService.class).getApplicationContext());
        // The token has the form AliBaichuan(ttid/version). The ttid is read from the OPEN
        // instance's config and the version is fixed in this string.
        String baichuanUA = String.format("AliBaichuan(%s/%s)", mtopInstance.getMtopConfig().ttid, "5.0.1.0");
        return super.getUserAgent(context) + " " + baichuanUA;
    }
}
