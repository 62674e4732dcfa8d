/*
 * Kit code uses this interface in place of a concrete app class. It declares the queries and
 * actions kit code relies on and carries no behavior of its own.
 */
package com.alibaba.triver.kit.api;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;

/**
 * What the kit's title bars, loading views and proxies ask of a running mini-app.
 */
public interface TinyApp {

    String getAppId();

    String getStartUrl();

    Bundle getStartParams();

    boolean isWindmillApp();

    /** The id of the template the app is made from, or null. */
    String getTemplateId();

    void sendGlobalEvent(String event, JSONObject data);

    void exit();
}
