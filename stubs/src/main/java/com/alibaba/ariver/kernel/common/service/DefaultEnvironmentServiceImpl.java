package com.alibaba.ariver.kernel.common.service;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.res.Resources;

import java.io.File;
import java.lang.ref.WeakReference;

// Stand-in for the mini-app kernel's default environment: the current Application (found through
// android.app.ActivityThread) and what its package says; no top activity is tracked.
public class DefaultEnvironmentServiceImpl implements RVEnvironmentService {

    @Override
    public Application getApplicationContext() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Throwable e) {
            return null;
        }
    }

    @Override
    public WeakReference<Activity> getTopActivity() {
        return new WeakReference<>(null);
    }

    @Override
    public String extractAppIdFromUrl(String url) {
        return null;
    }

    @Override
    public String getProductVersion() {
        try {
            Application app = getApplicationContext();
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
            return info.versionName;
        } catch (Throwable e) {
            return null;
        }
    }

    @Override
    public String getProductId() {
        Application app = getApplicationContext();
        return app == null ? null : app.getPackageName();
    }

    @Override
    public String getAppName() {
        Application app = getApplicationContext();
        return app == null ? null : String.valueOf(app.getApplicationInfo().loadLabel(app.getPackageManager()));
    }

    @Override
    public String getAppLanguage() {
        return java.util.Locale.getDefault().getLanguage();
    }

    @Override
    public String getAppRegion() {
        return java.util.Locale.getDefault().getCountry();
    }

    @Override
    public String getAppCurrency() {
        return null;
    }

    @Override
    public int getAppLayoutDirection() {
        return 0;
    }

    @Override
    public void openUrl(String url) {
    }

    @Override
    public String getAppGroup() {
        return null;
    }

    @Override
    public Resources getResources(String languageSpecification) {
        Application app = getApplicationContext();
        return app == null ? null : app.getResources();
    }

    @Override
    public boolean isBackgroundRunning() {
        return false;
    }

    @Override
    public int getLpid() {
        return 0;
    }

    @Override
    public String getAppExternalStoragePath() {
        Application app = getApplicationContext();
        File dir = app == null ? null : app.getExternalFilesDir(null);
        return dir == null ? null : dir.getAbsolutePath();
    }

    @Override
    public String convertPlatform(String platform) {
        return defaultPlatform();
    }

    @Override
    public String defaultPlatform() {
        return "TB";
    }
}
