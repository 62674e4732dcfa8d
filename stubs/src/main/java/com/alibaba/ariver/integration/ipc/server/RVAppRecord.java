package com.alibaba.ariver.integration.ipc.server;

import android.app.Activity;
import android.app.ActivityManager;
import android.os.Bundle;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.ipc.IpcServerUtils;
import com.alibaba.ariver.integration.RVMain;
import com.alibaba.ariver.resource.api.models.AppModel;

import java.lang.ref.WeakReference;

// Stand-in for the mini-app kernel's RVAppRecord: one started app instance (id, start token, params) and the
// activity that hosts it (the messages waiting for the app go to it once bound). finishClient() closes that activity
// and ends the record.
public class RVAppRecord {
    private final String appId;
    private final long startToken;
    private final Bundle startParams;
    private final Bundle sceneParams;
    private Class<? extends Activity> activityClz;
    private WeakReference<Activity> activity = new WeakReference<>(null);
    private App app;

    public RVAppRecord(String appId, long startToken, Bundle startParams, Bundle sceneParams) {
        this.appId = appId;
        this.startToken = startToken;
        this.startParams = startParams != null ? startParams : new Bundle();
        this.sceneParams = sceneParams != null ? sceneParams : new Bundle();
    }

    public String getAppId() {
        return appId;
    }

    public long getStartToken() {
        return startToken;
    }

    public Bundle getStartParams() {
        return startParams;
    }

    public Bundle getSceneParams() {
        return sceneParams;
    }

    public Class<? extends Activity> getActivityClz() {
        return activityClz;
    }

    public void setActivityClz(Class<? extends Activity> activityClz) {
        this.activityClz = activityClz;
    }

    public Activity getActivity() {
        return activity.get();
    }

    /** Called by the container activity that shows this app. */
    public void bindClient(Activity activity, App app) {
        this.activity = new WeakReference<>(activity);
        this.app = app;
        IpcServerUtils.onAppCreated(startToken);
    }

    public App getApp() {
        return app;
    }

    public AppModel getAppModel() {
        return app != null ? app.getData(AppModel.class) : null;
    }

    /** The task of the hosting activity, or null when no activity shows the app. */
    public ActivityManager.RunningTaskInfo getRunningTaskInfo() {
        Activity host = activity.get();
        if (host == null || host.isFinishing()) {
            return null;
        }
        ActivityManager.RunningTaskInfo info = new ActivityManager.RunningTaskInfo();
        info.id = host.getTaskId();
        return info;
    }

    public boolean isTaskRoot() {
        Activity host = activity.get();
        return host != null && host.isTaskRoot();
    }

    /** Closes the app: its activity is finished and the record removed. */
    public void finishClient() {
        RVMain.removeAppRecord(startToken);
        Activity host = activity.get();
        if (host != null && !host.isFinishing()) {
            host.finish();
        }
    }
}
