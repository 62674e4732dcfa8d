package com.alibaba.triver.open.prefetch.context;

import android.os.Bundle;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.resource.api.models.AppModel;

import java.io.Serializable;

/**
 * Holds fields common to every prefetch type. Subclasses add a typed params field.
 */
public class PrefetchContext implements Serializable {

    public String type;

    public String pluginId;

    public AppModel appModel;

    public Bundle startParams;

    /** The app the prefetch is made for (its node), when there is one. */
    public App app;

}
