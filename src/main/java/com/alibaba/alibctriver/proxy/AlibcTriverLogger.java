/*
 * Forwards the container's RVLogger output into the SDK's logging. When the fixed version string
 * contains SNAPSHOT, each level writes straight to Logcat under the AlibcLogger tag. Otherwise it
 * posts a task that calls the matching TLog method on the SDK log thread. debug and d behave
 * identically.
 */
package com.alibaba.alibctriver.proxy;

import android.util.Log;

import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.baichuan.log.TLog;
import com.alibaba.baichuan.trade.common.utils.AlibcLogger;

public class AlibcTriverLogger implements RVLogger.Proxy {
    @Override
    public void debug(final String tag, final String content) {
        // The version literal decides the branch; in the Logcat branch the caller's tag is
        // replaced by AlibcLogger.
        if ("5.0.1.0".contains("SNAPSHOT")) {
            Log.d("AlibcLogger", content);
        } else {
            // The TLog write runs later on the log thread, which is why tag and content are final
            // so the Runnable can capture them.
            AlibcLogger.runOnLogThread(new Runnable() {
                @Override
                public void run() {
                    TLog.logd(tag, content);
                }
            });
        }
    }

    @Override
    public void e(final String tag, final String content, final Throwable tr) {
        if ("5.0.1.0".contains("SNAPSHOT")) {
            // Only the message goes to Logcat here; the throwable is passed on only in the TLog
            // branch.
            Log.e("AlibcLogger", content);
        } else {
            AlibcLogger.runOnLogThread(new Runnable() {
                @Override
                public void run() {
                    TLog.loge(tag, content, tr);
                }
            });
        }
    }

    @Override
    public void w(final String tag, final String content, final Throwable tr) {
        if ("5.0.1.0".contains("SNAPSHOT")) {
            Log.w("AlibcLogger", content);
        } else {
            AlibcLogger.runOnLogThread(new Runnable() {
                @Override
                public void run() {
                    TLog.logw(tag, content, tr);
                }
            });
        }
    }

    @Override
    public void d(final String tag, final String content) {
        if ("5.0.1.0".contains("SNAPSHOT")) {
            Log.d("AlibcLogger", content);
        } else {
            AlibcLogger.runOnLogThread(new Runnable() {
                @Override
                public void run() {
                    TLog.logd(tag, content);
                }
            });
        }
    }
}
