package com.alibaba.mobile.tinycanvas.session;

import java.util.Map;

// Stand-in for the tiny canvas's session: the data (e.g. the page) its canvases were made with.
public class TinyCanvasSession {
    private final Map<String, Object> sessionData;

    public TinyCanvasSession(Map<String, Object> sessionData) {
        this.sessionData = sessionData;
    }

    public Map<String, Object> getSessionData() {
        return sessionData;
    }
}
