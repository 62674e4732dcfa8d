/*
 * Provides environment data to the kernel. The Application comes from init or, failing that, from
 * reflection on ActivityThread. The constructor registers lifecycle callbacks on that Application
 * to track the top activity and a count of started activities, so init should run before
 * construction whenever reflection may fail. Product values are read from IEnvProxy keys. Several
 * methods return fixed defaults.
 */
package com.alibaba.triver.inside.impl;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.utils.ProcessUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.triver.embed.video.utils.VideoPathUtils;
import com.alibaba.triver.kit.api.proxy.IEnvProxy;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class TriverEnvProxy implements RVEnvironmentService {

    private static final String logTag = "TriverEnvProxy";

    /**
     * Rises in onActivityStarted and falls in onActivityStopped, so it counts activities started
     * but not yet stopped.
     */
    private int startedActivityCount = 0;
    /**
     * Static, so init and the reflection fallback share one value across instances.
     */
    private static Application application;
    /**
     * The activity last created, started or resumed, held as a strong reference until cleared in
     * onActivityDestroyed.
     */
    private Activity topActivity;

    public TriverEnvProxy() {
        getApplicationContext().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                topActivity = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
                topActivity = activity;
                startedActivityCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                topActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivityCount--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // The reference is cleared only when no activity is started. If another activity
                // is still started when one is destroyed, the field keeps its last value.
                if (startedActivityCount == 0) {
                    topActivity = null;
                }
            }
        });
    }

    public static void init(Application application) {
        TriverEnvProxy.application = application;
    }

    @Override
    public Application getApplicationContext() {
        // The reflected result is cached. If reflection fails, the field stays null and the lookup
        // repeats on the next call.
        if (application == null) {
            application = getInitialApplication();
        }
        return application;
    }

    @Override
    public WeakReference<Activity> getTopActivity() {
        // A fresh WeakReference is built on each call and may wrap null.
        return new WeakReference<>(topActivity);
    }

    private static Application getInitialApplication() {
        try {
            // Reads the hidden mInitialApplication field of the current ActivityThread. The method
            // is static, so it is invoked with a null receiver. Any exception is logged as a
            // warning and null is returned.
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method currentActivityThreadMethod = activityThread.getDeclaredMethod("currentActivityThread");
            Field mInitialApplicationField = activityThread.getDeclaredField("mInitialApplication");
            mInitialApplicationField.setAccessible(true);
            return (Application) mInitialApplicationField.get(currentActivityThreadMethod.invoke(null));

        } catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));
        }
        return null;
    }

    @Nullable
    @Override
    public String extractAppIdFromUrl(String url) {
        return null;
    }

    @Override
    public String getProductVersion() {
        return RVProxy.get(IEnvProxy.class).getEnvValue("appVersion");
    }

    @Override
    public String getProductId() {
        return null;
    }

    @Override
    public String getAppName() {
        return RVProxy.get(IEnvProxy.class).getEnvValue("appName");
    }

    @Override
    public String getAppLanguage() {
        return null;
    }

    @Override
    public String getAppRegion() {
        return null;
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
        return RVProxy.get(IEnvProxy.class).getEnvValue("appGroup");
    }

    @Override
    public Resources getResources(@Nullable String languageSpecification) {
        // languageSpecification is ignored, and the application's own resources are returned.
        return getApplicationContext().getResources();
    }

    @Override
    public boolean isBackgroundRunning() {
        return false;
    }

    /**
     * 获取进程ID（取进程名最后一位，主进程为0）
     */
    @Override
    public int getLpid() {
        int lpid = 0;
        String name;
        try {
            // The main process gives 0. Otherwise the running process with this pid is found and
            // the last character of its name is parsed, e.g. a name ending in ":sub3" gives 3.
            if (ProcessUtils.isMainProcess()) {
                lpid = 0;
            } else {
                int pid = android.os.Process.myPid();
                ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
                for (ActivityManager.RunningAppProcessInfo appProcess : am.getRunningAppProcesses()) {
                    if (appProcess.pid == pid) {
                        name = appProcess.processName;
                        if (!TextUtils.isEmpty(name)) {
                            // A non-digit last character throws NumberFormatException, which the
                            // catch turns into 0. If no entry matches the pid, lpid stays 0.
                            lpid = Integer.valueOf(name.substring(name.length() - 1));
                        } else {
                            lpid = 0;
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));
            lpid = 0;

        }

        return lpid;
    }

    @Override
    public String getAppExternalStoragePath() {
        return VideoPathUtils.getStoragePath(getApplicationContext());
    }

    @Override
    public String convertPlatform(String platform) {
        // TextUtils.equals accepts null, so only "1" maps to "AP", and every other value, null
        // included, maps to "TB".
        if (TextUtils.equals("1", platform)) {
            return "AP";
        }
        return "TB";
    }

    @Override
    public String defaultPlatform() {
        return "TB";
    }

}
