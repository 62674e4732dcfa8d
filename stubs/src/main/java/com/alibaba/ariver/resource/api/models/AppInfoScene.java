package com.alibaba.ariver.resource.api.models;

// Stand-in for the mini-app kernel's AppInfoScene: which release of an app is asked for (the online one, a trial, a debug build).
public enum AppInfoScene {
    ONLINE,
    TRIAL,
    DEBUG
}
