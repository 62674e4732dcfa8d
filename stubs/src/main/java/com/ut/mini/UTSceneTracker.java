package com.ut.mini;

import java.util.HashMap;
import java.util.Map;

// Stand-in for the user-track SDK's scene tracker: keeps the params of each begun scene until it ends.
public class UTSceneTracker {
    private final Map<String, Map<String, String>> scenes = new HashMap<>();

    public synchronized void beginScene(String scene, Map<String, String> sceneParams, Map<String, String> properties) {
        Map<String, String> params = new HashMap<>();
        if (sceneParams != null) {
            params.putAll(sceneParams);
        }
        if (properties != null) {
            params.putAll(properties);
        }
        scenes.put(scene, params);
    }

    public synchronized Map<String, String> endScene(String scene) {
        return scenes.remove(scene);
    }
}
