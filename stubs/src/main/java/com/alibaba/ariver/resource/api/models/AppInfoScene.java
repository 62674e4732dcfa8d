package com.alibaba.ariver.resource.api.models;

// Stand-in for the mini-app kernel's AppInfoScene: which release of an app is asked for (the online one, a trial, a debug build).
public enum AppInfoScene {
    ONLINE,
    TRIAL,
    DEBUG;

    // The scene a start asks for in its "nbsn" param (any case); ONLINE when there is none.
    public static AppInfoScene extractScene(android.os.Bundle startParams) {
        String nbsn = startParams != null ? startParams.getString("nbsn") : null;
        for (AppInfoScene scene : values()) {
            if (scene.name().equalsIgnoreCase(nbsn)) {
                return scene;
            }
        }
        return ONLINE;
    }
}
