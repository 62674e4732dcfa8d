/*
 * Delivery modes read by TriverEventCenter.sendEvent: main thread, inline when already there;
 * always posted to main; or background.
 */
package com.alibaba.triver.kit.api.event;

public enum ThreadMode {
    UI_THREAD,
    UI_POSTING,
    BACKGROUND
}
