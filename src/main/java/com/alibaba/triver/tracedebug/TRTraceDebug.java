/*
 * Declares the single start-up timing callback that implementers of this extension receive.
 */
package com.alibaba.triver.tracedebug;

import com.alibaba.ariver.kernel.api.extension.Extension;

/**
 * Triver's trace-debug extension point: told the app's start time and the time its first screen
 * was painted, both in wall-clock milliseconds.
 */
public interface TRTraceDebug extends Extension {
    void receiveStartUpTime(long startTime, long firstScreenTime);
}
