/*
 * Reads memory figures for Android processes and for the device. A pid is found by matching a
 * process name against the running app processes, and a process's total PSS comes from
 * ActivityManager and is converted from kilobytes to megabytes. Device total memory is read from
 * /proc/meminfo. Each method logs and returns 0 on failure.
 */
package com.alibaba.triver.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.taobao.windvane.util.TaoLog;
import android.text.TextUtils;

import com.alibaba.ariver.kernel.common.utils.RVLogger;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.List;

public class MemoryUtils {

    private static final String TAG = "PerformanceUtils";

    /**
     * Gets the memory occupied by the process with the given pid, in MB.
     */
    public static float getProcessMemoryMb(int pid, Context context) {
        // Stays 0 for pid 0, an empty memory info array, a negative PSS or an exception.
        float memory = 0;
        try {
            if (pid == 0) return 0;

            android.app.ActivityManager activityManager = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            Debug.MemoryInfo[] memoryInfo = activityManager.getProcessMemoryInfo(new int[]{pid});
            if (memoryInfo.length > 0) {
                int memory_single = memoryInfo[0].getTotalPss();
                if (memory_single >= 0) {
                    // getTotalPss is in kilobytes, so 204800 KB gives 200.0 MB.
                    memory = (float) memory_single / 1024;
                }
            }
        } catch (Exception ex) {
            TaoLog.e(TAG, "getMemoryData fail: " + ex.toString());
        }
        return memory;
    }




    /**
     * Returns the pid of the first running process whose name equals processName, or 0 when none
     * matches, the list is null or the lookup throws; getProcessMemoryMb treats pid 0 as no
     * process.
     */
    public static int getProcessPidByName(String processName, Context context) {
        try {
            android.app.ActivityManager activityManager = (android.app.ActivityManager)
                    context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();
            if (procList == null) return 0;
            for (ActivityManager.RunningAppProcessInfo appProcess : procList) {
                if (!TextUtils.isEmpty(appProcess.processName)) {
                    if (appProcess.processName.equals(processName)) {
                        return appProcess.pid;
                    }
                }
            }
        } catch (Exception ex) {
            RVLogger.e(TAG, "IsInMultiProcess exception:", ex);
        }
        return 0;
    }

    public static float getCurrentProcessMemoryMb(Context context) {
        int pid = android.os.Process.myPid();
        return getProcessMemoryMb(pid, context);
    }

    /**
     * Get the total running memory of the current device
     * @return Unit: MB, 0 when the acquisition fails
     */
    public static long getDeviceTotalMemory() {
        String path = "/proc/meminfo";
        String firstLine;
        int totalRam = 0;
        try {
            FileReader fileReader = new FileReader(path);
            BufferedReader bufferedReader = new BufferedReader(fileReader, 8192);
            // Takes the second whitespace-separated token of the first line, the MemTotal value in
            // kilobytes.
            firstLine = bufferedReader.readLine().split("\\s+")[1];
            // Rounds up to whole gigabytes and converts back to megabytes: 3900000 KB is about
            // 3.72 GB, ceil gives 4, and the result is 4096.
            totalRam = (int) Math.ceil((Double.valueOf(firstLine) / 1024 / 1024)) * 1024;
            bufferedReader.close();
        } catch (Exception ex) {
            TaoLog.e(TAG, "getDeviceTotalMemory fail: " + ex.toString());
        }

        return totalRam;
    }
}
