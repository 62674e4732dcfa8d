package com.alibaba.ariver.console.a;

import android.view.View;

import com.alibaba.fastjson.JSONObject;

// Stand-in for the mini-app kernel's debug console render (obfuscated name as its callers use it): send an event, its view, destroy.
public interface c {
    void a(String eventName, JSONObject data);

    View a();

    void b();
}
