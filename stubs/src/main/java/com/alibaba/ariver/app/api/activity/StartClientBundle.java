package com.alibaba.ariver.app.api.activity;

import android.os.Bundle;

// Stand-in for the mini-app kernel's StartClientBundle: the parameters an app is started with, handed to its activity.
public class StartClientBundle {
    public Bundle startParams;
}
