package com.alibaba.ariver.engine.api.bridge.model;

import android.os.Bundle;
import android.view.ViewGroup;

// Stand-in for the mini-app kernel's CreateParams: what a render is created with.
public class CreateParams {
    public Bundle startParams;
    public boolean useForEmbed;
    public int containerWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    public int containerHeight = ViewGroup.LayoutParams.MATCH_PARENT;
}
