/*
 * Manages per-app snapshot storage under the app's internal files directory and records snapshot
 * hits. The path is files/triver_snapshot/<appId>/<version>/<appId>, so each app version has its
 * own folder; for app id 42 and version 1.0 it is files/triver_snapshot/42/1.0/42. Both path
 * helpers create missing directories as a side effect, even while only checking for a snapshot.
 * Whether a snapshot counts as present depends on switches read from TROrangeController and
 * TBShopOrangeController.
 */
package com.alibaba.triver.impl;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.service.executor.RVExecutorService;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.snapshot.ISnapshotProxy;
import com.alibaba.triver.kit.api.orange.TBShopOrangeController;
import com.alibaba.triver.kit.api.orange.TROrangeController;
import com.alibaba.triver.kit.api.utils.CommonUtils;
import com.alibaba.triver.kit.api.utils.TRiverUtils;
import com.alibaba.triver.trace.TriverRemoteLog;

import java.io.File;

public class TriverSnapshotProxyImpl implements ISnapshotProxy {

    private static final String SNAPSHOT_DIR_NAME = "triver_snapshot";

    @Override
    public String getSnapshotExtDir(App app) {
        // A null app or empty app id yields null; otherwise the directory is created if needed and
        // its absolute path returned.
        if (app == null || TextUtils.isEmpty(app.getAppId())) {
            return null;
        }

        return getSnapshotDir(app).getAbsolutePath();
    }

    @Override
    public void snapshotHit(App app) {
        if (app != null) {
            // Stores a flag under the key "snapshotHit" on the app for later readers.
            app.putBooleanValue("snapshotHit", true);
        }

        TriverRemoteLog.logEventWithApp("Triver/Runtime/Render", "LOAD_SNAPSHOT",
                TRiverUtils.getSessionId(app), app, null);
        final Application application = RVProxy.get(RVEnvironmentService.class).getApplicationContext();
        // The toast appears only in debuggable builds and is posted through the UI executor
        // because a Toast must be shown from the main thread.
        if (application != null && CommonUtils.isApkDebug(application)) {
            RVProxy.get(RVExecutorService.class).getExecutor(ExecutorType.UI).execute(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(application, "命中Snapshot", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    public boolean isSnapshotEnable(App app) {
        return TROrangeController.isSnapshotEnable(app);
    }

    @Override
    public boolean isSnapshotFileExist(App app) {
        // With snapshots disabled, absence is reported without touching the disk.
        if (!TROrangeController.isSnapshotEnable(app)) {
            return false;
        }

        if (app != null) {
            Application applicationContext = RVProxy.get(RVEnvironmentService.class).getApplicationContext();
            // The version folder is created if missing, but the app-id folder itself is only
            // checked.
            File snapshotDir = new File(getAppSnapshotDir(applicationContext, app), app.getAppId());
            if (snapshotDir.exists()) {
                // 如果开启了预加载渲染，判断snapshot文件夹下是否有文件
                return snapshotDir.listFiles().length > 0 || !TBShopOrangeController.enableSnapshotRenderPreload();
            }
        }

        return false;
    }

    private static File getSnapshotDir(App app) {
        if (app == null) {
            return null;
        }

        Application applicationContext = RVProxy.get(RVEnvironmentService.class).getApplicationContext();
        File snapshotDir = new File(getAppSnapshotDir(applicationContext, app), app.getAppId());
        if (!snapshotDir.exists()) {
            snapshotDir.mkdirs();
        }
        return snapshotDir;
    }

    private static String getAppSnapshotDir(Context context, App app) {
        File externalDir =
                new File(context.getFilesDir() + File.separator + SNAPSHOT_DIR_NAME + File.separator + app.getAppId() + File.separator
                        + app.getData(AppModel.class).getAppVersion());
        if (!externalDir.exists()) {
            externalDir.mkdirs();
        }
        return externalDir.getAbsolutePath();
    }
}
