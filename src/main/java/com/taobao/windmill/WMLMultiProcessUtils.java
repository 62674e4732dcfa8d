/*
 * Process and device helpers: the current process name, whether this is one of the numbered
 * sub-processes identified by a name suffix, a device class index derived from a score set through
 * setDeviceScore, and an integer config read through ServiceLocator. The two process lookups share
 * the same scan of running processes for the entry with this pid.
 */
package com.taobao.windmill;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.taobao.windmill.base.BasicGlobalHolder;
import com.taobao.windmill.service.AppInfoService;

import java.util.List;

public class WMLMultiProcessUtils {

    private static final String LOG_TAG = "WMLMultiProcessUtils";

    public static final String IN_SUB_PROCESS_KEY = "InSubProcess";
    public static final String PHONE_CLASS_KEY = "PhoneClass";
    public static final String APP_PACKAGE_NAME = "com.taobao.taobao";

    /**
     * isInMultiProcess returns true only for a process whose name ends with one of these.
     */
    final static String[] PROCESS_SUFFIXES = {":wml1", ":wml2", ":wml3", ":wml4", ":wml5"};

    enum PhoneClass {
        UNKNOWN,
        A,
        B,
        C,
        D,
        E,
    }

    /**
     * Stays -1 until setDeviceScore is called, which makes getPhoneClass return the UNKNOWN index.
     */
    private static int deviceScore = -1;

    public static void setDeviceScore(int score) {
        deviceScore = score;
    }

    public static String getPhoneClass() {
        // Returns the enum ordinal as a string, not the letter: 85 gives B, ordinal 2, so "2"; 30
        // gives "5"; 0 or below gives "0".
        if (deviceScore >= 90) return String.valueOf(PhoneClass.A.ordinal());
        if (deviceScore >= 80) return String.valueOf(PhoneClass.B.ordinal());
        if (deviceScore >= 70) return String.valueOf(PhoneClass.C.ordinal());
        if (deviceScore >= 60) return String.valueOf(PhoneClass.D.ordinal());
        if (deviceScore > 0) return String.valueOf(PhoneClass.E.ordinal());
        return String.valueOf(PhoneClass.UNKNOWN.ordinal());
    }


    public static boolean isInMultiProcess() {
        // A missing context, a null process list or any exception all yield false.
        if (BasicGlobalHolder.getContext() == null) {
            return false;
        }
        try {
            ActivityManager activityManager = (ActivityManager) BasicGlobalHolder.getContext().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            if (appProcesses == null) {
                return false;
            } else {
                int myPid = android.os.Process.myPid();
                for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcesses) {
                    // Only the entry for this pid is checked, and an empty name never matches.
                    if (appProcessInfo.pid == myPid && !TextUtils.isEmpty(appProcessInfo.processName)) {
                        for (String suffix : PROCESS_SUFFIXES) {
                            if (appProcessInfo.processName.endsWith(suffix)) {
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "IsInMultiProcess exception:", e);
        }

        return false;
    }

    public static String getProcessName() {
        if (BasicGlobalHolder.getContext() == null) {
            return "";
        }
        try {
            ActivityManager activityManager = (ActivityManager) BasicGlobalHolder.getContext().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            if (appProcesses == null) {
                return "";
            } else {
                int myPid = android.os.Process.myPid();
                for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcesses) {
                    if (appProcessInfo.pid == myPid) {
                        // Returns the first entry with this pid; an empty string comes back when
                        // the context or list is missing or the lookup throws.
                        return appProcessInfo.processName;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "IsInMultiProcess exception:", e);
        }

        return "";
    }

    //获取 multiprocess 服务号
    public static int routeService(String bizType) {
        // ServiceLocator creates the AppInfoService instance on first use, so an implementation
        // must have been registered for it.
        int ret = ServiceLocator.getService(AppInfoService.class).getIntConfig(bizType);
        return ret;
    }


}
