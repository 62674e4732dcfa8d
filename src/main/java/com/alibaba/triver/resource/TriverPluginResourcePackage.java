/*
 * Plugin resource package that reports its loading progress to the app monitor. Before parsing, it
 * enables verification only when the plugin resource manager from RVProxy is a
 * BasicPluginResourceManager, then sends a packageLoadStart point. A successful parse sends
 * packageLoadFinish with status 1.0. A verification failure sends packageLoadFinish with status
 * 0.0 plus the error code and message. Each superclass hook runs first. Reporting is skipped
 * without a plugin model, and its exceptions are only logged.
 */
package com.alibaba.triver.resource;

import android.support.annotation.NonNull;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.ResourceContext;
import com.alibaba.ariver.resource.api.models.PluginModel;
import com.alibaba.ariver.resource.api.proxy.RVPluginResourceManager;
import com.alibaba.ariver.resource.content.PluginResourcePackage;
import com.alibaba.ariver.resource.parser.ParseContext;
import com.alibaba.ariver.resource.parser.ParseFailedException;
import com.alibaba.triver.kit.api.appmonitor.TriverLaunchPointer;
import com.alibaba.triver.kit.api.proxy.ITriverAppMonitorProxy;

public class TriverPluginResourcePackage extends PluginResourcePackage {

    private static final String logTag = "TriverPluginResourcePac";
    /**
     * Held so each monitoring point can carry the launch start params. With a null context the
     * params are sent as null.
     */
    private ResourceContext resourceContext;
    private PluginModel pluginModel;

    public TriverPluginResourcePackage(@NonNull PluginModel pluginModel,
                                       @NonNull ResourceContext resourceContext) {
        super(pluginModel, resourceContext);
        this.resourceContext = resourceContext;
        this.pluginModel = pluginModel;
    }

    @Override
    protected void beforeParsePackage(ParseContext parseContext) {
        super.beforeParsePackage(parseContext);
        RVPluginResourceManager pluginResourceManager = RVProxy.get(RVPluginResourceManager.class);
        // This is a runtime type check, so a subclass of BasicPluginResourceManager also turns
        // verification on.
        parseContext.needVerify = pluginResourceManager instanceof BasicPluginResourceManager;
        try {
            if (pluginModel != null) {
                TriverLaunchPointer pointer = TriverLaunchPointer.build()
                        .setAppId(pluginModel.getAppId())
                        .setVersion(pluginModel.getVersion())
                        .setDeveloperVersion(pluginModel.getDeveloperVersion())
                        .setStartParams(resourceContext == null ? null : resourceContext.getStartParams())
                        .setStage("packageLoadStart")
                        .setStatus(1.0)
                        .create();
                RVProxy.get(ITriverAppMonitorProxy.class).commitTriverLaunch(pointer);
            }
        } catch (Exception e) {
            RVLogger.e(logTag, e);
        }
    }

    @Override
    protected void onParsePackageSuccess(ParseContext parseContext) {
        super.onParsePackageSuccess(parseContext);
        try {
            if (pluginModel != null) {
                // Success and verification failure share the packageLoadFinish stage, so the
                // status field (1.0 here, 0.0 on failure) tells them apart.
                TriverLaunchPointer pointer = TriverLaunchPointer.build()
                        .setAppId(pluginModel.getAppId())
                        .setVersion(pluginModel.getVersion())
                        .setStartParams(resourceContext == null ? null : resourceContext.getStartParams())
                        .setDeveloperVersion(pluginModel.getDeveloperVersion())
                        .setStage("packageLoadFinish")
                        .setStatus(1.0)
                        .create();
                RVProxy.get(ITriverAppMonitorProxy.class).commitTriverLaunch(pointer);
            }
        } catch (Exception e) {
            RVLogger.e(logTag, e);
        }
    }

    @Override
    protected void onVerifyError(ParseFailedException exception) {
        super.onVerifyError(exception);
        try {
            if (pluginModel != null) {
                String errorCode = null;
                String errorMsg = null;
                // A null exception still produces a failure report, with null error code and
                // message.
                if (exception != null) {
                    errorCode = String.valueOf(exception.getCode());
                    errorMsg = exception.getMessage();
                }
                TriverLaunchPointer pointer = TriverLaunchPointer.build()
                        .setAppId(pluginModel.getAppId())
                        .setVersion(pluginModel.getVersion())
                        .setStartParams(resourceContext == null ? null : resourceContext.getStartParams())
                        .setDeveloperVersion(pluginModel.getDeveloperVersion())
                        .setStage("packageLoadFinish")
                        .setStatus(0.0)
                        .setErrorCode(errorCode)
                        .setErrorMsg(errorMsg)
                        .create();
                RVProxy.get(ITriverAppMonitorProxy.class).commitTriverLaunch(pointer);
            }
        } catch (Exception e) {
            RVLogger.e(logTag, e);
        }

    }
}
