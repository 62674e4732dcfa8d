/*
 * Lazily created singleton that applies the host's app language to an activity. The language
 * string from RVEnvironmentService, in the form language_country, becomes a Locale that
 * updateLanguage installs as the activity's configuration. Any failure is only logged.
 */
package com.alibaba.triver.kit.api.utils;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.utils.RVLogger;

import java.util.Locale;

public class TRLanguageManager {
    private static TRLanguageManager mInstance;
    private TRLanguageManager() {

    }

    public static TRLanguageManager getInstance() {
        // Double-checked, so only the first caller under contention creates the instance.
        if (mInstance == null) {
            synchronized (TRLanguageManager.class) {
                if (mInstance == null) {
                    mInstance = new TRLanguageManager();
                }
            }
        }
        return mInstance;
    }

    public void reset(){
    }

    private Locale getAppLanguageLocale(){
        RVEnvironmentService rvEnvironmentService = RVProxy.get(RVEnvironmentService.class);
        String appLanguage = rvEnvironmentService.getAppLanguage();
        if(!TextUtils.isEmpty(appLanguage)){
            // For example, "zh_CN" splits into language "zh" and country "CN". An empty value
            // yields null instead.
            String[] temps = appLanguage.split("_");
            String language = temps[0];
            String country = temps[1];
            return new Locale(language, country);
        }
        return null;
    }

    public void updateLanguage(Activity activity) {
        try {
            Locale appLocale = getInstance().getAppLanguageLocale();
            Configuration configuration = new Configuration();
            // From API 24, the locale list is also made the process default and applied as an
            // override. Android accepts an override only before the activity's resources are first
            // built, so a late call throws and is logged below.
            if (Build.VERSION.SDK_INT >= 24) {
                configuration.setLocale(appLocale);
                LocaleList localeList = new LocaleList(appLocale);
                LocaleList.setDefault(localeList);
                configuration.setLocales(localeList);
                if (Build.VERSION.SDK_INT >= 17) {
                    configuration.setLayoutDirection(null);
                }
                activity.applyOverrideConfiguration(configuration);
            } else {
                // Older versions update the existing resources in place instead.
                configuration.locale = appLocale;
                activity.getResources().updateConfiguration(configuration, activity.getResources().getDisplayMetrics());
            }
        } catch (Exception ex) {
            RVLogger.w(Log.getStackTraceString(ex));
        }
    }
}
