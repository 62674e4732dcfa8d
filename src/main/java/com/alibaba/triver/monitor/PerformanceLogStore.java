/*
 * Storage contract for pending log lines: append one, read all, clear everything.
 */
package com.alibaba.triver.monitor;

import java.util.List;

interface PerformanceLogStore {
    void append2(String msg);

    List<String> readAll();

    void clear();
}
