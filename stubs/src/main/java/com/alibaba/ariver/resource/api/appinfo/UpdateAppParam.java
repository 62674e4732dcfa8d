package com.alibaba.ariver.resource.api.appinfo;

import android.os.Bundle;
import android.util.Pair;

import com.alibaba.ariver.resource.api.models.AppInfoScene;
import com.alibaba.ariver.resource.api.prepare.UpdateMode;

import java.util.Map;

// Stand-in for the mini-app kernel's UpdateAppParam: which app (and version) to fetch the info of, and how.
public class UpdateAppParam {
    private final Pair<String, String> requestMainPackage;
    private Map<String, String> requestApps;
    private Bundle extras;
    private AppInfoScene queryScene;
    private UpdateMode updateMode;
    private boolean force;

    public UpdateAppParam(String appId, String version) {
        this.requestMainPackage = appId == null ? null : new Pair<>(appId, version);
    }

    public Pair<String, String> getRequestMainPackage() {
        return requestMainPackage;
    }

    public Map<String, String> getRequestApps() {
        return requestApps;
    }

    public void setRequestApps(Map<String, String> requestApps) {
        this.requestApps = requestApps;
    }

    public Bundle getExtras() {
        return extras;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    public AppInfoScene getQueryScene() {
        return queryScene;
    }

    public void setQueryScene(AppInfoScene queryScene) {
        this.queryScene = queryScene;
    }

    public UpdateMode getUpdateMode() {
        return updateMode;
    }

    public void setUpdateMode(UpdateMode updateMode) {
        this.updateMode = updateMode;
    }

    public boolean isForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }
}
