package com.alibaba.ariver.kernel.common.service;

import android.app.Activity;
import android.app.Application;
import android.content.res.Resources;

import com.alibaba.ariver.kernel.api.annotation.DefaultImpl;
import com.alibaba.ariver.kernel.common.Proxiable;

import java.lang.ref.WeakReference;

// Stand-in for the mini-app kernel's RVEnvironmentService: what the host app tells the container about itself.
@DefaultImpl("com.alibaba.ariver.kernel.common.service.DefaultEnvironmentServiceImpl")
public interface RVEnvironmentService extends Proxiable {
    Application getApplicationContext();

    WeakReference<Activity> getTopActivity();

    String extractAppIdFromUrl(String url);

    String getProductVersion();

    String getProductId();

    String getAppName();

    String getAppLanguage();

    String getAppRegion();

    String getAppCurrency();

    int getAppLayoutDirection();

    void openUrl(String url);

    String getAppGroup();

    Resources getResources(String languageSpecification);

    boolean isBackgroundRunning();

    int getLpid();

    String getAppExternalStoragePath();

    String convertPlatform(String platform);

    String defaultPlatform();
}
