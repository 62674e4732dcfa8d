/*
 * Serves as the kernel initializer's printer: each line goes to TLog when that library is on the
 * classpath, and lines that look like problems are kept for reading later through getHint.
 */
package com.alibaba.triver.impl;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.baichuan.log.TLog;

import java.util.ArrayList;
import java.util.List;

public class InitializerPrinter implements RVProxy.Printer {

    private ArrayList<String> hints = new ArrayList<>();

    private static boolean tLogAvailable = false;

    static {
        try {
            Class.forName("com.alibaba.baichuan.log.TLog");
            tLogAvailable = true;
        } catch (ClassNotFoundException e) {
            tLogAvailable = false;
        }
    }

    @Override
    public void print(String log) {
        if(tLogAvailable){
            TLog.logd("Ariver:RVInitializer", log);
        }
        // Matching is case-sensitive, so a line containing only "Error" or "EXCEPTION" is not
        // kept.
        if(log.contains("exception") || log.contains("error") || log.contains("duplicate")) {
            hints.add(log);
        }
    }

    /**
     * Returns the list itself, so lines printed later keep appearing in it.
     */
    public List<String> getHint() {
        return hints;
    }
}
