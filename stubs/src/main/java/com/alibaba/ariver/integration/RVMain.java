package com.alibaba.ariver.integration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.alibaba.ariver.app.api.AppRestartResult;
import com.alibaba.ariver.app.api.point.app.AppRestartPoint;
import com.alibaba.ariver.integration.ipc.server.RVAppRecord;
import com.alibaba.ariver.integration.proxy.RVClientStarter;
import com.alibaba.ariver.kernel.api.extension.ExtensionPoint;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.utils.RVLogger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

// Stand-in for the mini-app kernel's RVMain: starts apps and keeps the records of the running ones. startApp makes a
// record with a new start token (also its scene params' "startToken") and hands it to the RVClientStarter proxy, which starts the container activity; when the
// app runs already, its AppRestartPoint extensions are told first and may intercept the start.
public class RVMain {
    private static final String TAG = "AriverInt:RVMain";
    private static final Map<Long, RVAppRecord> sRecords = new LinkedHashMap<>();
    private static final AtomicLong sNextToken = new AtomicLong(System.currentTimeMillis());

    /** Extras of an embedded (fragment) start. */
    public static class a {
        public Bundle extras;
    }

    public static List<RVAppRecord> getAppRecords() {
        synchronized (sRecords) {
            return new ArrayList<>(sRecords.values());
        }
    }

    public static List<RVAppRecord> getAppRecords(String appId) {
        List<RVAppRecord> result = new ArrayList<>();
        for (RVAppRecord record : getAppRecords()) {
            if (record.getAppId() != null && record.getAppId().equals(appId)) {
                result.add(record);
            }
        }
        return result;
    }

    /** The latest record of appId, or null. */
    public static RVAppRecord getAppRecord(String appId) {
        List<RVAppRecord> records = getAppRecords(appId);
        return records.isEmpty() ? null : records.get(records.size() - 1);
    }

    public static RVAppRecord getAppRecord(long startToken) {
        synchronized (sRecords) {
            return sRecords.get(startToken);
        }
    }

    public static void removeAppRecord(long startToken) {
        synchronized (sRecords) {
            sRecords.remove(startToken);
        }
    }

    private static RVAppRecord newRecord(String appId, Bundle startParams, Bundle sceneParams) {
        RVAppRecord record = new RVAppRecord(appId, sNextToken.incrementAndGet(), startParams, sceneParams);
        record.getSceneParams().putLong("startToken", record.getStartToken());
        synchronized (sRecords) {
            sRecords.put(record.getStartToken(), record);
        }
        return record;
    }

    public static void startApp(Context context, String appId, Bundle startParams, Bundle sceneParams) {
        if (context == null) {
            context = RVProxy.get(RVEnvironmentService.class).getApplicationContext();
        }
        RVInitializer.init(context);
        RVAppRecord running = getAppRecord(appId);
        if (running != null && running.getApp() != null) {
            // the app runs already: its restart points decide whether this start goes on
            AppRestartResult result = ExtensionPoint.as(AppRestartPoint.class).node(running.getApp()).create()
                    .onAppRestart(running.getApp(), startParams, sceneParams);
            if (result != null && result.intercepted) {
                return;
            }
        }
        RVAppRecord record = newRecord(appId, startParams, sceneParams);
        RVLogger.d(TAG, "startApp " + appId + " token " + record.getStartToken());
        RVClientStarter starter = RVProxy.get(RVClientStarter.class, true);
        if (starter == null) {
            RVLogger.e(TAG, "no RVClientStarter registered, cannot start " + appId);
            removeAppRecord(record.getStartToken());
            return;
        }
        record.setActivityClz(starter.startClient(context, record, new Intent()));
    }

    /** Starts appId embedded as a fragment in the container view the start params name ("subPageContainerId"). */
    public static void createFragment(Context context, String appId, Bundle startParams, Bundle sceneParams, a extras) {
        RVInitializer.init(context);
        RVAppRecord record = newRecord(appId, startParams, sceneParams);
        RVClientStarter starter = RVProxy.get(RVClientStarter.class, true);
        if (starter == null || !(context instanceof FragmentActivity)) {
            RVLogger.e(TAG, "cannot create fragment of " + appId);
            removeAppRecord(record.getStartToken());
            return;
        }
        Bundle params = new Bundle();
        if (extras != null && extras.extras != null) {
            params.putAll(extras.extras);
        }
        Fragment fragment = starter.createFragment(context, record, params);
        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                .add(record.getStartParams().getInt("subPageContainerId"), fragment).commitAllowingStateLoss();
    }

    /** Opens appId as a page inside activity; the created page (or null) goes to callback. */
    public static void createPage(Activity activity, String appId, boolean embed, Bundle startParams, Bundle sceneParams, b callback) {
        // This stub never opens a page: it only logs a warning and always hands null to the
        // callback, whereas the kernel's RVMain builds the page inside the given activity and
        // passes that page to the callback, so callers here must handle a null page.
        RVLogger.w(TAG, "createPage of " + appId + " is not supported here");
        if (callback != null) {
            callback.a(null);
        }
    }
}
