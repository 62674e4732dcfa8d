/*
 * Extends the main resource package to report package-loading stages to the launch monitor.
 * `beforeParsePackage` records "packageLoadStart" and decides whether the package is verified.
 * `onParsePackageSuccess` records "packageLoadFinish" with status 1. `onVerifyError` records a
 * failed "package" stage and a failed "packageLoadFinish" carrying the exception's code and
 * message. Each hook runs the base behaviour first, then reads the app version, developer version
 * and template id from the app model and commits a launch pointer through the monitor proxy. Any
 * exception thrown while reporting is caught and logged as a warning, so monitoring cannot
 * interrupt parsing.
 */
package com.alibaba.triver.resource;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.ResourceContext;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.proxy.RVResourceManager;
import com.alibaba.ariver.resource.content.MainResourcePackage;
import com.alibaba.ariver.resource.parser.ParseContext;
import com.alibaba.ariver.resource.parser.ParseFailedException;
import com.alibaba.triver.kit.api.appmonitor.LaunchMonitorData;
import com.alibaba.triver.kit.api.appmonitor.LaunchMonitorUtils;
import com.alibaba.triver.kit.api.appmonitor.TriverLaunchPointer;
import com.alibaba.triver.kit.api.proxy.ITriverAppMonitorProxy;

public class LaunchMonitorResourcePackage extends MainResourcePackage {

    private static final String TAG = "TriverResourcePackage";
    /**
     * Taken from the resource context in the constructor; null when that context is null, in which
     * case no sub-monitor points are added.
     */
    private App app;
    /**
     * Source of the start params attached to records; a null context makes them null.
     */
    private ResourceContext resourceContext;

    @Override
    public void setup(boolean needUpdate) {
        super.setup(needUpdate);
    }

    public LaunchMonitorResourcePackage(ResourceContext resourceContext) {
        super(resourceContext);
        this.resourceContext = resourceContext;
        if (resourceContext != null) {
            this.app = resourceContext.getApp();
        }
    }

    @Override
    protected void onParsePackageSuccess(ParseContext parseContext) {
        super.onParsePackageSuccess(parseContext);
        try {
            String appVersion = null;
            String developerVersion = null;
            String templateId = null;
            // A null app model leaves all three fields null and the pointer is still committed. An
            // exception from the app info model calls is caught below, and then no record is
            // committed for this stage.
            AppModel appModel = getAppModel();
            if (appModel != null) {
                appVersion = appModel.getAppVersion();
                developerVersion = appModel.getAppInfoModel().getDeveloperVersion();
                if (appModel.getAppInfoModel().getTemplateConfig() != null) {
                    templateId = appModel.getAppInfoModel().getTemplateConfig().getTemplateId();
                }
            }
            TriverLaunchPointer launchPointer = TriverLaunchPointer.build().setAppId(appId()).setVersion(appVersion)
                    .setStartParams(resourceContext != null ? resourceContext.getStartParams() : null).setDeveloperVersion(developerVersion)
                    .setTemplateId(templateId).setStage("packageLoadFinish").setStatus(1.0).create();
            RVProxy.get(ITriverAppMonitorProxy.class).commitTriverLaunch(launchPointer);
            if (app != null) {
                LaunchMonitorData monitorData = LaunchMonitorUtils.getSubMonitorData(app);
                if (monitorData != null) {
                    monitorData.addPoint("packageLoadFinish");
                }
            }
        } catch (Exception e) {
            // Only the message is logged; the reporting failure does not propagate to the parser.
            RVLogger.w(TAG, e.getMessage());
        }

    }

    @Override
    protected void beforeParsePackage(ParseContext parseContext) {
        super.beforeParsePackage(parseContext);
        // tiny resource not support verify
        boolean needVerify = RVProxy.get(RVResourceManager.class) instanceof BasicResourceManager;
        // Assigned after the base hook has run, so this value replaces anything the base class set
        // on the field.
        parseContext.needVerify=needVerify;
        try {
            String appVersion = null;
            String developerVersion = null;
            String templateId = null;
            AppModel appModel = getAppModel();
            if (appModel != null) {
                appVersion = appModel.getAppVersion();
                developerVersion = appModel.getAppInfoModel().getDeveloperVersion();
                if (appModel.getAppInfoModel().getTemplateConfig() != null) {
                    templateId = appModel.getAppInfoModel().getTemplateConfig().getTemplateId();
                }
            }
            TriverLaunchPointer launchPointer = TriverLaunchPointer.build().setAppId(appId()).setVersion(appVersion)
                    .setDeveloperVersion(developerVersion).setTemplateId(templateId).setStartParams(resourceContext != null ? resourceContext.getStartParams() : null)
                    .setStage("packageLoadStart").setStatus(1.0).create();
            RVProxy.get(ITriverAppMonitorProxy.class).commitTriverLaunch(launchPointer);
            if (app != null) {
                LaunchMonitorData monitorData = LaunchMonitorUtils.getSubMonitorData(app);
                if (monitorData != null) {
                    monitorData.addPoint("packageLoadStart");
                }
            }
        } catch (Exception e) {
            RVLogger.w(TAG, e.getMessage());
        }
    }

    @Override
    protected void onVerifyError(ParseFailedException parseException) {
        super.onVerifyError(parseException);
        try {
            String appVersion = null;
            String developerVersion = null;
            String templateId = null;
            AppModel appModel = getAppModel();
            if (appModel != null) {
                appVersion = appModel.getAppVersion();
                developerVersion = appModel.getAppInfoModel().getDeveloperVersion();
                if (appModel.getAppInfoModel().getTemplateConfig() != null) {
                    templateId = appModel.getAppInfoModel().getTemplateConfig().getTemplateId();
                }
            }
            // This "package" record is built without start params, unlike the "packageLoadFinish"
            // record that follows.
            TriverLaunchPointer launchPointer = TriverLaunchPointer.build().setAppId(appId()).setVersion(appVersion)
                    .setDeveloperVersion(developerVersion).setTemplateId(templateId).setStage("package")
                    .setStatus(0.0).create();
            RVProxy.get(ITriverAppMonitorProxy.class).commitTriverLaunch(launchPointer);

            // Both stay null for a null exception; otherwise the code is turned into text with
            // String.valueOf, so a numeric code of 3 becomes "3".
            String code = null;
            String message = null;
            if (parseException != null) {
                code = String.valueOf(parseException.getCode());
                message = parseException.getMessage();
            }
            // Unlike the other hooks, a verify error adds no point to the sub-monitor data.
            TriverLaunchPointer packageLoadFinishPointer = TriverLaunchPointer.build().setAppId(appId()).setVersion(appVersion)
                    .setDeveloperVersion(developerVersion).setTemplateId(templateId).setStartParams(resourceContext != null ? resourceContext.getStartParams() : null)
                    .setStage("packageLoadFinish")
                    .setStatus(0.0).setErrorCode(code).setErrorMsg(message).create();
            RVProxy.get(ITriverAppMonitorProxy.class).commitTriverLaunch(packageLoadFinishPointer);
        } catch (Exception e) {
            RVLogger.w(TAG, e.getMessage());
        }
    }

}
