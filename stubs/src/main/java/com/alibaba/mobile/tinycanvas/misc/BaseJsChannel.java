package com.alibaba.mobile.tinycanvas.misc;

import java.util.Map;

// Stand-in for the tiny canvas's JS channel: answers a call's callback, or sends the page an event.
public abstract class BaseJsChannel {
    public abstract void a(Object eventCallback, Map<String, Object> params);

    public abstract void a(String eventName, Map<String, Object> params);
}
