/*
 * Gathers environment values once, in the constructor, into a string map: device id, Mtop time
 * offset, app group, host app version, metadata-based names and keys, this library's version name,
 * and then Mtop config values. getEnvValue reads from that map and can reload the Mtop-derived
 * entries later if they were missing when the object was built.
 */
package com.alibaba.triver.inside.impl;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.triver.inside.BuildConfig;
import com.alibaba.triver.kit.api.proxy.IEnvProxy;
import com.ut.device.UTDevice;

import java.util.HashMap;
import java.util.Map;

import mtopsdk.mtop.global.SDKUtils;
import mtopsdk.mtop.intf.Mtop;

public class EnvProxyImpl implements IEnvProxy {
    /**
     * Filled by the constructor and refreshed by loadMtopOptions; a value may be null or empty
     * when its lookup failed.
     */
    Map<String, String> mOptions = new HashMap<>();
    public EnvProxyImpl() {
        RVEnvironmentService environmentService = RVProxy.get(RVEnvironmentService.class);
        Application application = environmentService.getApplicationContext();
        mOptions.put("utdId", UTDevice.getUtdid(application));
        // String concatenation turns the numeric offset into its decimal text.
        mOptions.put("timeOffset", SDKUtils.getTimeOffset() + "");
        mOptions.put("appGroup", getAppGroup());
        mOptions.put("appVersion", getVersionName(application) );
        mOptions.put("appName", getAppName(application));
        mOptions.put("rpcAppName", getRpcAppName(application));
        mOptions.put("rpcAppKey", getRpcAppKey(application));
        mOptions.put("version", BuildConfig.VERSION_NAME);
        loadMtopOptions(application);
    }
    /**
     * Picks the INNER Mtop instance when getAppGroup is AliApp, which it always is as written
     * here, and OPEN otherwise. It then copies ttid, environment index and appKey from that
     * instance's config. A failure part way, such as a null config, is logged and leaves the keys
     * already written in place.
     */
    private void loadMtopOptions(Context context) {
        Mtop mtop = null;
        if ("AliApp".equals(getAppGroup())) {
            mtop = Mtop.instance("INNER", context);
        } else {
            mtop = Mtop.instance("OPEN", context);
        }
        try {
            mOptions.put("ttid", mtop.getMtopConfig().ttid);
            mOptions.put("envIndex", String.valueOf(mtop.getMtopConfig().envMode.getEnvMode()));
            mOptions.put("appKey", mtop.getMtopConfig().appKey);
        } catch (Throwable t) {
            RVLogger.w(Log.getStackTraceString(t));
        }
    }
    @Override
    public String getEnvValue(String key) {
        if (mOptions == null) return null;
        String value = mOptions.get(key);
        // && binds tighter than ||, so a reload happens only when the value is empty and either
        // the key is appKey, or the key is ttid while appKey is also empty. For example, an empty
        // ttid with appKey set comes back empty without a reload.
        if (TextUtils.isEmpty(value) && (TextUtils.equals(key, "appKey")
                || TextUtils.equals(key, "ttid") && TextUtils.isEmpty(mOptions.get("appKey")))) {
            loadMtopOptions(RVProxy.get(RVEnvironmentService.class).getApplicationContext());
            value = mOptions.get(key);
        }
        return value;
    }

    @Override
    public String getAppGroup() {
        return "AliApp";
    }
    public String getVersionName(Application application) {
        try {
            PackageManager packageManager = application.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(application.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (Throwable e) {
            RVLogger.w(Log.getStackTraceString(e));
        }
        // Version reported when package info can't be read.
        return "5.0.0";
    }
    public String getAppName(Application application) {
        try {
            PackageManager packageManager = application.getPackageManager();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(application.getPackageName(),
                    PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data, which throws here and
            // yields the empty string. A missing key returns null instead.
            return appInfo.metaData
                    .getString("com.duanqu.appname");
        } catch (Throwable e) {
            RVLogger.w(Log.getStackTraceString(e));
        }
        return "";
    }
    public String getRpcAppName(Application application) {
        try {
            PackageManager packageManager = application.getPackageManager();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(application.getPackageName(),
                    PackageManager.GET_META_DATA);
            return appInfo.metaData.getString("com.duanqu.appid");
        } catch (Throwable e) {
            RVLogger.w(Log.getStackTraceString(e));
        }
        return "";
    }


    public String getRpcAppKey(Application application) {
        try {
            PackageManager packageManager = application.getPackageManager();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(application.getPackageName(),
                    PackageManager.GET_META_DATA);
            // Uses get rather than getString so that a numeric manifest value, such as an integer
            // key, comes back as its text; getString would give null for it.
            Object value = appInfo.metaData.get("com.duanqu.appkey");
            return value == null ? "" : value.toString();
        } catch (Throwable e) {
            RVLogger.w(Log.getStackTraceString(e));
        }
        return "";
    }
}
