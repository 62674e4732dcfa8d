package com.alibaba.ariver.resource.api.prepare;

import android.os.Bundle;

import com.alibaba.ariver.app.api.EntryInfo;
import com.alibaba.ariver.resource.api.models.AppModel;

// Stand-in for the mini-app kernel's PrepareCallbackParam: what a prepared app starts with.
public class PrepareCallbackParam {
    public String appId;
    public AppModel appModel;
    public Bundle startParams;
    public Bundle sceneParams;
    public EntryInfo entryInfo;
}
