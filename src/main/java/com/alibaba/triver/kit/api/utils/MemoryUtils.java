/*
 * Reads this process's /proc status table by running cat in a child process, parses its "Key:
 * value kB" lines into a map with lowercase keys, and samples VmSize from it. startUpdateMemInfo
 * records a baseline size, then a Timer task resamples once a second. Whenever a sample is at
 * least the largest seen, the task writes the start and peak memory plus an A/B tag into the app's
 * launch monitor data. Failures are swallowed and show up as an empty map or a size of 0.
 */
package com.alibaba.triver.kit.api.utils;

import android.util.Log;
import android.util.Pair;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.kernel.common.utils.IOUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.triver.kit.api.appmonitor.LaunchMonitorData;
import com.alibaba.triver.kit.api.appmonitor.LaunchMonitorUtils;
import com.alibaba.triver.kit.api.orange.TROrangeController;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MemoryUtils {

    /**
     * get app used memory info from /proc/{pid}/status
     */
    public static Map<String, String> loadMemoryInfo() {
        // Stays empty, and is returned as is, when exec or reading the output throws before
        // parsing finishes.
        Map<String, String> memoryMap = new HashMap<String, String>();

        int pid = android.os.Process.myPid();
        String cmd = "cat /proc/" + pid + "/status";

        Process p = null;
        try {
            p = Runtime.getRuntime().exec(cmd);
            String rawInfo = IOUtils.read(p.getInputStream());
            memoryMap = parseMemInfo(rawInfo);
            Log.e("MemoryInfo", memoryMap.toString());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (p != null) {
                    // Releases the child process whether or not reading and parsing succeeded.
                    p.destroy();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return memoryMap;
    }

    public static void startUpdateMemInfo(final App app){
        if(app == null){
            return;
        }
        // Taken once, before the first timer tick, so every later report is measured against this
        // baseline.
        final long firstVmSize = getVmSize();
        final boolean appInJSIWorkerBlackList = TROrangeController.isAppInJSIWorkerBlackList(app);
        final boolean forceUseV8 = TROrangeController.needForceUseV8Worker(app);
        final boolean useJSI = TROrangeController.enableJSIWorkerByAppIdAndTemplateId(app);

        final Timer timer = new Timer();;
        // First tick after one second, then every second on the Timer's own background thread. The
        // task cancels the timer itself after eleven samples, or once the app has exited or been
        // destroyed.
        timer.schedule(new TimerTask() {

            private int count = 0;
            private long biggestVMSize = 0;
            @Override
            public void run() {
                // Seeded lazily from the baseline. If the baseline is 0 this runs again each tick
                // and the field stays 0 until a nonzero sample is stored.
                if(biggestVMSize == 0){
                    biggestVMSize = firstVmSize;
                }
                // count goes from 0 to 10 across eleven samples, so the twelfth tick cancels
                // instead of sampling.
                if(count > 10){
                    stopTask();
                    return;
                }
                if (app.isExited() || app.isDestroyed()) {
                    stopTask();
                    return;
                }
                count++;
                long newVmSize = getVmSize();
                // Only a new peak or a tie gets past here. For example, with a baseline of 200000,
                // a sample of 190000 is skipped while 210000 is logged and stored.
                if(newVmSize < biggestVMSize){
                    return;
                }
                RVLogger.e("VmSize", "firstSize : " + firstVmSize + "  new vmSize : " + newVmSize + "  more : " + (newVmSize - firstVmSize));
                LaunchMonitorData subMonitorData = LaunchMonitorUtils.getSubMonitorData(app);
                if(subMonitorData == null){
                    return;
                }
                // A 0 means the read or parse failed, so no memory values are written and the peak
                // is not moved.
                if (newVmSize != 0) {
                    subMonitorData.setStartMemory(Long.toString(firstVmSize));
                    subMonitorData.updateHighMemory(Long.toString(newVmSize));
                    // Tag 1 only when JSI is enabled for the app and it is neither blacklisted nor
                    // forced onto V8. These flags were read once, before the timer started.
                    if(!forceUseV8 && !appInJSIWorkerBlackList && useJSI){
                        subMonitorData.setABTestTag(1);
                    }else{
                        subMonitorData.setABTestTag(0);
                    }
                    biggestVMSize = newVmSize;
                }
            }
            private void stopTask(){
                try{
                    timer.cancel();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, 1000, 1000);
    }

    public static long getVmSize() {
        Map<String, String> memoryInfo = loadMemoryInfo();
        // Yields 0 when the status has no VmSize line or its value is not a plain number.
        return getNumberByString(memoryInfo.get("vmsize"));
    }

    private static long getNumberByString(String s) {
        long result = 0;
        try {
            // A null from a missing key also lands in a catch, since parseLong rejects null with
            // NumberFormatException.
            result = Long.parseLong(s, 10);
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static Map<String, String> parseMemInfo(String content) {
        Map<String, String> ret = new HashMap<String, String>();
        if (null == content) {
            return ret;
        }
        String[] rawArray = content.split("\n");

        for (String line : rawArray) {
            Pair<String, String> kv = parseKV(line);
            if (null != kv) {
                // Keys are lowercased so that a lookup for "vmsize" matches "VmSize". A repeated
                // key keeps its last value.
                ret.put(kv.first.toLowerCase(), kv.second);
            }
        }
        return ret;
    }

    private static Pair<String, String> parseKV(String content) {
        if (null == content) {
            return null;
        }
        if (content.isEmpty()) {
            return null;
        }
        String[] leftRight = content.split(":");
        String key = null;
        String value = null;
        // Only lines with exactly one colon are kept. For example, "VmSize:   123456 kB" gives key
        // "VmSize" and value "123456 kb", which becomes "123456" once the kb suffix is cut.
        if (2 == leftRight.length) {
            key = leftRight[0];
            value = leftRight[1];
        }
        if (null == value) {
            return null;
        }
        value = value.trim().toLowerCase();
        value = removeKbInString(value);
        Pair<String, String> ret = new Pair(key, value);
        return ret;
    }

    /**
     * remove the "kb" in string;
     */
    private static String removeKbInString(String str) {
        if (null == str) {
            return null;
        }
        if (!str.contains("kb")) {
            return str;
        }
        // Cuts at the first "kb", dropping it and everything after, then trims, so "123456 kb"
        // becomes "123456".
        int index = str.indexOf("kb");
        str = str.substring(0, index);
        str = str.trim();
        return str;
    }

}
