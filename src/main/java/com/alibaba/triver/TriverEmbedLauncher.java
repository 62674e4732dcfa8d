/*
 * Initializes the container framework when constructed, then turns a launch URI into start
 * parameters and hands them to the inherited renderView to show the app inside the host activity.
 * startFromUri takes parameters from three sources: defaults first, then the caller's bundle, then
 * the URI query, so later sources overwrite earlier ones. Before rendering it commits an
 * "appStart" launch point to the monitor proxy. The parent class obtains its prepare controller
 * through createPrepareController, which here always builds a TriverPrepareController.
 */
package com.alibaba.triver;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.alibaba.ariver.app.api.monitor.RVMonitor;
import com.alibaba.ariver.app.view.EmbedViewHelper;
import com.alibaba.ariver.integration.RVInitializer;
import com.alibaba.ariver.kernel.api.extension.ExtensionPoint;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.resource.api.prepare.PrepareCallback;
import com.alibaba.ariver.resource.api.prepare.PrepareCallbackParam;
import com.alibaba.ariver.resource.api.prepare.PrepareContext;
import com.alibaba.ariver.resource.api.prepare.PrepareController;
import com.alibaba.triver.impl.InitializerPrinter;
import com.alibaba.triver.kit.api.appmonitor.TriverLaunchPointer;
import com.alibaba.triver.kit.api.proxy.ITriverAppMonitorProxy;
import com.alibaba.triver.kit.api.utils.TRiverUtils;
import com.alibaba.triver.point.TriverLifecyclePoint;
import com.alibaba.triver.resource.TriverPrepareController;
import com.alibaba.triver.utils.CommonUtils;

import java.util.Set;

public abstract class TriverEmbedLauncher extends EmbedViewHelper {

    /**
     * Kept only so startFromUri can check whether the host package is a debug build.
     */
    private Activity activity;

    /**
     * Reset from the monotonic elapsedRealtime clock at every startFromUri call, so wall-clock
     * changes do not skew it; it is not read in this class.
     */
    protected long launchStartTime;

    /**
     * The printer is installed before init so that the log output produced by initialization
     * already goes through it.
     */
    public TriverEmbedLauncher(FragmentActivity activity) {
        super(activity);
        this.activity = activity;
        //需要设置这个Printer，将Initializer的日志打印到TRiver的framework
        RVInitializer.setPrinter(new InitializerPrinter());
        //初始化Triver框架
        RVInitializer.init(activity.getApplicationContext());
    }

    public boolean startFromUri(Uri uri, Bundle bundle){
        // The lifecycle onCreate fires on every call, including calls with a null URI that return
        // false.
        ExtensionPoint.as(TriverLifecyclePoint.class).create().onCreate();

        launchStartTime = SystemClock.elapsedRealtime();

        if (uri != null) {

            String appId = TRiverUtils.getAppId(uri);
            // An empty app id ends the launch with false before any parameters are built, nothing
            // is rendered, and only an error log is written.
            if(TextUtils.isEmpty(appId)){
                RVProxy.get(RVMonitor.class).errorLog("WXAriverComponent", "appid is empty", "WXAriverComponent", appId, "", null);
                return false;
            }
            Bundle startParams = new Bundle();
            startParams.putString("ori_url", uri.toString());
            startParams.putString("enablePolyfillWorker", "true");
            // Caller entries overwrite the defaults, so a bundle carrying
            // enablePolyfillWorker=false replaces "true".
            if(bundle != null){
                startParams.putAll(bundle);
            }

            if(CommonUtils.isApkDebug(activity)){
                startParams.putString("debug", "framework");
            }

            // Query values are trimmed and written last, so they win over the bundle; empty keys
            // and empty values are skipped, so "?a=&b= x " adds only b="x".
            Set<String> parameterNames = uri.getQueryParameterNames();
            for (String parameter : parameterNames) {
                if (TextUtils.isEmpty(parameter)) {
                    continue;
                }
                String value = uri.getQueryParameter(parameter);
                if (!TextUtils.isEmpty(value)) {
                    value = value.trim();
                    startParams.putString(parameter, value);
                }
            }

            TriverLaunchPointer pointer = TriverLaunchPointer.build().setAppId(appId)
                    .setStage("appStart").setStatus(1.00).setStartParams(startParams)
                    .create();
            RVProxy.get(ITriverAppMonitorProxy.class).commitTriverLaunch(pointer);

            Bundle params = new Bundle();
            // "_debug" is removed after the launch point was committed, so the monitor still sees
            // it while the rendered app does not.
            startParams.remove("_debug");
            // Launch params hold only this timestamp, which is 0 when there is no bundle or the
            // key is missing.
            params.putLong("jumpAppStartTimeStamp", bundle != null ? bundle.getLong("jumpAppStartTimeStamp", 0L) : 0L);

            renderView(appId, startParams, params);
            return true;
        }

        return false;
    }

    @Override
    public void renderView(String appId, Bundle startParams, @Nullable Bundle launchParams) {
        // Passes straight through to the parent with no changes.
        super.renderView(appId, startParams, launchParams);
    }

    @Override
    public void startApp(PrepareCallbackParam param) {
        super.startApp(param);
    }

    @Override
    protected PrepareController createPrepareController(PrepareContext prepareContext, PrepareCallback callback) {
        // A new controller is created on every call and bound to the given context and callback.
        return new TriverPrepareController(prepareContext,callback);
    }
}
