/*
 * Records named split durations and string properties for one traced operation. It then writes
 * them to the Android log or appends them as a Markdown section to a file in the app's external
 * cache directory. Each split measures the time since the previous split, or since construction
 * for the first one. dumpLog always recomputes totalTime, while dumpToFile and getTotalTime
 * compute it only when it is still 0 and reuse it afterwards. The collections are concurrent, so
 * splits may be recorded from other threads while a dump iterates.
 */
package com.taobao.windmill.timing;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class TimingLogger {

    private static final String LOG_DIR = "wml.timing.logger";

    private static final String LOG_FILE = "timing.log";

    /**
     * CopyOnWriteArrayList iteration walks a snapshot, so concurrent recordSplit calls do not
     * interfere with a dump in progress.
     */
    private List<Pair<String,Long>> timings = new CopyOnWriteArrayList<>();

    private Map<String ,String> properties = new ConcurrentHashMap<>();

    private int logLevel;

    private String tag;

    private long startTime = 0;

    /**
     * 0 means not yet computed.
     */
    private long totalTime = 0;

    private long lastMarkTime;

    public TimingLogger(int logLevel, String tag) {
        this.logLevel = logLevel;
        this.tag = tag;
        startTime = System.currentTimeMillis();
        lastMarkTime = startTime;
    }

    public void putProperty(String name, String value) {
        properties.put(name,value);
    }

    public void putProperties(Map<String, String> properties) {
        this.properties.putAll(properties);
    }

    /**
     * Example: for a logger built at t=1000 ms, recordSplit("load") at 1200 stores 200 and
     * recordSplit("render") at 1500 stores 300.
     */
    public void recordSplit(String name) {
        long cost = System.currentTimeMillis() - lastMarkTime;
        lastMarkTime = System.currentTimeMillis();
        timings.add(new Pair<>(name,cost));
    }

    public void dumpLog() {
        try {
            long end = System.currentTimeMillis() - startTime;
            // Overwritten on every call, so a later dumpLog moves the total that dumpToFile and
            // getTotalTime report.
            totalTime = end;
            printLog("WMLTimingLogger start");
            if (!timings.isEmpty()) {
                for (Pair<String,Long> pair : timings) {
                    printLog(pair.first + ":" + pair.second);
                }
            }
            printLog("WMLTimingLogger end:" + end);
        } catch (Exception e) {
            Log.e(tag,"WMLTimingLogger dumpLog error",e );
        }
    }

    public void dumpToFile(Context context) {
        try {
            // Reuses a total fixed by an earlier dump or getTotalTime call; otherwise it measures
            // now and stores the result.
            long totalTime = this.totalTime > 0 ? this.totalTime : System.currentTimeMillis() - startTime;
            this.totalTime = totalTime;
            StringBuilder builder = new StringBuilder();
            // Produces a "## tag" heading, an optional properties table, a split table with rows
            // such as "| load | 200| ", and a closing row such as "| total | 500| ".
            builder.append("## ").append(tag).append(" \n \n");
            if (!properties.isEmpty()) {
                builder.append("### properties \n \n");
                builder.append("| name | value | \n");
                builder.append("|:-:|:-:| \n");
                for (String key : properties.keySet()) {
                    builder.append("| ").append(key)
                            .append(" | ").append(properties.get(key))
                            .append("| \n");
                }
                builder.append("\n");
            }
            if (!timings.isEmpty()) {
                builder.append("### log content \n \n");
                builder.append("| name | cost(ms) | \n");
                builder.append("|:-:|:-:| \n");
                for (Pair<String,Long> pair : timings) {
                    builder.append("| ").append(pair.first)
                            .append(" | ").append(pair.second)
                            .append("| \n");
                }
            }
            builder.append("| total | ").append(totalTime)
                    .append("| \n");
            builder.append("\n \n");
            File file = getLogFile(context);
            // An existing file that cannot be written is skipped with a log line; a missing file
            // is created by FileOutputStream.
            if (file.exists()) {
                if (file.canWrite()) {
                    writeToFile(file,builder.toString());
                } else {
                    Log.e(tag, "WMLTimingLogger dumpToFile error");
                }
            } else {
                writeToFile(file,builder.toString());
            }
        } catch (Exception e) {
            Log.e(tag,"WMLTimingLogger dumpToFile error",e );
        }
    }

    /**
     * Returns the live list, not a copy, so changes made by callers show up in later dumps.
     */
    public List<Pair<String, Long>> getTimings() {
        return timings;
    }

    public long getTotalTime() {
        if (totalTime <= 0) {
            totalTime = System.currentTimeMillis() - startTime;
        }
        return totalTime;
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<String, String> getProperties() {
        return properties;
    }

    /**
     * Maps the Android log level given at construction to the matching Log method; any other value
     * logs at debug.
     */
    private void printLog(String msg) {
        switch (logLevel) {
            case Log.VERBOSE:
                Log.v(tag,msg);
                break;
            case Log.DEBUG:
                Log.d(tag,msg);
                break;
            case Log.INFO:
                Log.i(tag,msg);
                break;
            case Log.WARN:
                Log.w(tag,msg);
                break;
            case Log.ERROR:
                Log.e(tag,msg);
                break;
            default:
                Log.d(tag,msg);
                break;
        }
    }



    private File getLogFile(Context context) {
        // getExternalCacheDir can return null when external storage is unavailable; the resulting
        // exception is caught and logged by dumpToFile.
        File file = context.getExternalCacheDir();
        String dir = file.getAbsolutePath() + File.separator + LOG_DIR;
        File direction = new File(dir);
        if (!direction.exists()) {
            direction.mkdirs();
        }
        String filePath = dir + File.separator + LOG_FILE;
        return new File(filePath);
    }

    private String writeToFile(File file, String content) {
        try {
            // Opens in append mode, so each dump adds a new section after the earlier ones. The
            // text is encoded with the platform default charset.
            FileOutputStream outputStream = new FileOutputStream(file, true);
            BufferedOutputStream bos = new BufferedOutputStream(outputStream);
            bos.write(content.getBytes());
            bos.flush();
            bos.close();
        } catch (Exception e) {
            Log.e("WMLTimingLogger","writeString2LocalFile",e);
        }
        return file.getAbsolutePath();
    }
}
