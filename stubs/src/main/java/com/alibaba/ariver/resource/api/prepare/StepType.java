package com.alibaba.ariver.resource.api.prepare;

// Stand-in for the mini-app kernel's StepType: the steps of preparing an app's package before it starts.
public enum StepType {
    SETUP,
    UPDATE,
    OFFLINE,
    START
}
