package com.alibaba.mobile.tinycanvas.session;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// Stand-in for the tiny canvas's session manager: sessions by id.
public class TinyCanvasSessionManager {
    private static final TinyCanvasSessionManager INSTANCE = new TinyCanvasSessionManager();
    private final Map<String, TinyCanvasSession> sessions = new ConcurrentHashMap<>();

    public static TinyCanvasSessionManager getInstance() {
        return INSTANCE;
    }

    public TinyCanvasSession getCanvasSession(String sessionId) {
        return sessionId == null ? null : sessions.get(sessionId);
    }

    public void putCanvasSession(String sessionId, TinyCanvasSession session) {
        if (sessionId != null && session != null) {
            sessions.put(sessionId, session);
        }
    }
}
