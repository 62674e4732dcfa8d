package com.ut.mini;

import java.util.HashMap;
import java.util.Map;

// Stand-in for the user-track SDK's entry point: one default tracker that records the hits it is sent.
public class UTAnalytics {
    private static final UTAnalytics INSTANCE = new UTAnalytics();

    private final UTTracker defaultTracker = new UTTracker();
    private final UTSceneTracker sceneTracker = new UTSceneTracker();
    public final Map<String, String> sessionProperties = new HashMap<>();

    public static UTAnalytics getInstance() {
        return INSTANCE;
    }

    public UTTracker getDefaultTracker() {
        return defaultTracker;
    }

    public UTSceneTracker getUTSceneTracker() {
        return sceneTracker;
    }

    public synchronized void updateSessionProperties(Map<String, String> properties) {
        if (properties != null) {
            sessionProperties.putAll(properties);
        }
    }
}
