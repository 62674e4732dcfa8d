/*
 * Wraps the base appx minimum-version check so that each check reports its launch stages to the
 * app monitor. `init` keeps the prepare context because the later update callbacks receive none.
 * `checkAppxMinVersion` records an "appxCheckStart" stage before delegating, and records
 * "appxCheckFinish" only when the base check passes. The update callbacks record
 * "appxCheckFinish": status 1 on success, or status 0 with error code "7" on failure. Each record
 * goes both to the scene's main monitor data, when present, and to the monitor proxy.
 */
package com.alibaba.triver.resource;

import com.alibaba.ariver.integration.resource.interceptor.TinyCheckAppXInterceptor;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.resource.api.prepare.PrepareCallback;
import com.alibaba.ariver.resource.api.prepare.PrepareContext;
import com.alibaba.triver.kit.api.appmonitor.LaunchMonitorData;
import com.alibaba.triver.kit.api.appmonitor.LaunchMonitorUtils;
import com.alibaba.triver.kit.api.appmonitor.TriverLaunchPointer;
import com.alibaba.triver.kit.api.proxy.ITriverAppMonitorProxy;
import com.alibaba.triver.utils.CommonUtils;

public class AppxCheckInterceptor extends TinyCheckAppXInterceptor {
    /**
     * Set by init and read only by the update callbacks; while it is null those callbacks skip all
     * reporting and just delegate.
     */
    private PrepareContext prepareContext;

    @Override
    public void init(PrepareContext prepareContext, PrepareCallback prepareCallback) {
        super.init(prepareContext, prepareCallback);
        this.prepareContext = prepareContext;
    }

    @Override
    public boolean checkAppxMinVersion(PrepareContext prepareContext) {
        // A null context returns false before anything is reported or the base check runs.
        if (prepareContext == null) {
            return false;
        }
        // The point is added to the monitor data only when such data exists, but the pointer below
        // is committed through the proxy either way.
        LaunchMonitorData launchMonitorData = LaunchMonitorUtils.getMainMonitorData(prepareContext.getSceneParams());
        if (launchMonitorData != null) {
            launchMonitorData.addPoint("appxCheckStart");
        }
        TriverLaunchPointer appxCheckStartPoint = TriverLaunchPointer.build().setAppId(prepareContext.getAppId())
                .setStartParams(prepareContext.getStartParams()).setStage("appxCheckStart").setStatus(1.0).create();
        RVProxy.get(ITriverAppMonitorProxy.class).commitTriverLaunch(appxCheckStartPoint);
        // A false result commits no finish record from this method; only a true result reports
        // "appxCheckFinish" here.
        boolean checkResult = super.checkAppxMinVersion(prepareContext);
        if (checkResult) {
            if (launchMonitorData != null) {
                launchMonitorData.addPoint("appxCheckFinish");
            }
            TriverLaunchPointer appxCheckPoint = TriverLaunchPointer.build().setAppId(prepareContext.getAppId()).setStage("appxCheckFinish")
                    .setStartParams(prepareContext.getStartParams()).setStatus(1d).create();
            RVProxy.get(ITriverAppMonitorProxy.class).commitTriverLaunch(appxCheckPoint);
        }
        return checkResult;
    }

    @Override
    public void onUpdateSuccess(boolean resolved) {
        if (prepareContext != null) {
            LaunchMonitorData launchMonitorData = LaunchMonitorUtils.getMainMonitorData(prepareContext.getSceneParams());
            if (launchMonitorData != null) {
                launchMonitorData.addPoint("appxCheckFinish");
            }
            TriverLaunchPointer appxCheckPoint = TriverLaunchPointer.build().setAppId(prepareContext.getAppId())
                    .setStartParams(prepareContext.getStartParams()).setStage("appxCheckFinish").setStatus(1d).create();
            RVProxy.get(ITriverAppMonitorProxy.class).commitTriverLaunch(appxCheckPoint);
        }
        // The finish record is committed before the base success handling runs.
        super.onUpdateSuccess(resolved);

    }

    @Override
    public void onUpdateFail(boolean fallback) {
        if (prepareContext != null) {
            LaunchMonitorData launchMonitorData = LaunchMonitorUtils.getMainMonitorData(prepareContext.getSceneParams());
            if (launchMonitorData != null) {
                launchMonitorData.addPoint("appxCheckFinish");
            }
            TriverLaunchPointer appxCheckPoint = TriverLaunchPointer.build().setAppId(prepareContext.getAppId()).setStage("appxCheckFinish")
                    .setStatus(0d).setStartParams(prepareContext.getStartParams())
                    .setErrorCode("7").setErrorMsg("appx check failed").create();
            RVProxy.get(ITriverAppMonitorProxy.class).commitTriverLaunch(appxCheckPoint);
        }

        // With the switch on, the base failure handling runs only when fallback is false, so
        // fallback true skips it entirely; with the switch off it always runs. In both branches
        // the base receives false, not the received flag.
        if (CommonUtils.closeAppxForceUndateError()) {
            if (!fallback) {
                super.onUpdateFail(false);
            }
        } else {
            super.onUpdateFail(false);
        }
    }
}
