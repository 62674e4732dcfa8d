package com.alibaba.ariver.app.api;

import com.alibaba.ariver.resource.api.models.AppModel;

// Stand-in for the mini-app kernel's AppLoadResult: what an app's load (prepare) produced.
public class AppLoadResult {
    public AppModel appModel;
}
