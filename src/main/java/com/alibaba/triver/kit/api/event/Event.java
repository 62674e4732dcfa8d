/*
 * Contract for a typed event with a payload and a requested delivery thread.
 */
package com.alibaba.triver.kit.api.event;

import android.support.annotation.NonNull;

public interface Event {
    @NonNull
    String getType();
    ThreadMode getThreadMode();
    Object getParam();
}
