package com.alibaba.ariver.kernel.common.utils;

import android.os.Trace;

// Stand-in for the kernel's systrace helper over android.os.Trace.
public class RVTraceUtils {
    public static void traceBeginSection(String name) {
        Trace.beginSection(name.length() > 127 ? name.substring(0, 127) : name);
    }

    public static void traceEndSection(String name) {
        Trace.endSection();
    }
}
