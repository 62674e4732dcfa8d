/*
 * Routes kernel logging into TLog under a "Triver." prefix, so tag "Engine" becomes
 * "Triver.Engine". Whether TLog exists is probed once at class load with Class.forName; when it is
 * absent every method does nothing, and logs are dropped rather than failing on a missing class.
 */
package com.alibaba.triver.impl;

import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.baichuan.log.TLog;

public class TriverLogProxyImpl implements RVLogger.Proxy {
    public static final String TLOG_MODULE = "Triver";
    private static boolean tLogEnabled;

    static {
        try {
            Class.forName("com.alibaba.baichuan.log.TLog");
            tLogEnabled = true;
        } catch (ClassNotFoundException e) {
            tLogEnabled = false;
        }
    }

    @Override
    public void debug(String tag, String msg) {
        if (tLogEnabled) {
            TLog.logd(TLOG_MODULE + "." + tag, msg);
        }
    }

    @Override
    public void e(String tag, String msg, Throwable e) {
        if (tLogEnabled) {
            TLog.loge(TLOG_MODULE + "." + tag, msg, e);
        }
    }

    @Override
    public void w(String tag, String msg, Throwable e) {
        if (tLogEnabled) {
            TLog.logw(TLOG_MODULE + "." + tag, msg, e);
        }
    }

    @Override
    public void d(String tag, String msg) {
        if (tLogEnabled) {
            TLog.loge(TLOG_MODULE + "." + tag, msg);
        }
    }
}
