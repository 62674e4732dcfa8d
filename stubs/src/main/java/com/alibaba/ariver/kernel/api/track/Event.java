package com.alibaba.ariver.kernel.api.track;

// Stand-in for the mini-app kernel's track event: a key and when it happened.
public class Event {
    private final String key;
    private final long time;

    public Event(String key, long time) {
        this.key = key;
        this.time = time;
    }

    public String getKey() {
        return key;
    }

    public long getTime() {
        return time;
    }
}
