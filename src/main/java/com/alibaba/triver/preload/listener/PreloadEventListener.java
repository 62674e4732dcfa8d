/*
 * Receives preload timings, tagged either by scene or by code and reason.
 */
package com.alibaba.triver.preload.listener;

public interface PreloadEventListener {

    void onPreloadEvent(long costTime, String scene);

    void onPreloadEventWithCode(long costTime, int code, String reason);
}
