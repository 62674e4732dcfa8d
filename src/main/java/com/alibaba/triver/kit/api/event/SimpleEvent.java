/*
 * Event record whose fields are set once in the private constructor and have no setters. Building
 * one is possible only through obtain.
 */
package com.alibaba.triver.kit.api.event;

import android.support.annotation.NonNull;

public class SimpleEvent implements Event {
    private String type;
    private Object param;
    private ThreadMode threadMode;

    private SimpleEvent(@NonNull String type, Object param, ThreadMode threadMode) {
        this.type = type;
        this.param = param;
        this.threadMode = threadMode;
    }

    @Override
    @NonNull
    public String getType() {
        return type;
    }

    @Override
    public ThreadMode getThreadMode() {
        return threadMode;
    }

    @Override
    public Object getParam() {
        return param;
    }

    /**
     * Leaves param and thread mode null; TriverEventCenter.sendEvent delivers a null-mode event on
     * its background thread.
     */
    public static SimpleEvent obtain(@NonNull String type) {
        return new SimpleEvent(type, null, null);
    }

    public static SimpleEvent obtain(@NonNull String type,
                                     Object param,
                                     ThreadMode threadMode) {
        return new SimpleEvent(type, param, threadMode);
    }


}
