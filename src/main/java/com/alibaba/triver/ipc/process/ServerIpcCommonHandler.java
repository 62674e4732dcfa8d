/*
 * Dispatches server-side IPC messages by their what code. The handled cases move apps to the
 * background or foreground, open an app, record which task an app started in, refresh app info or
 * check for updates after launch, remove an activity proxy, forward a process message and append
 * stage logs to a file. Each message's data bundle supplies appId and startToken. When no bundle
 * is attached, an empty one is used, so those reads give 0 and null. The cache cleanup and the
 * file write run on the idle executor.
 */
package com.alibaba.triver.ipc.process;

import android.app.ActivityManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.ariver.integration.RVMain;
import com.alibaba.ariver.integration.ipc.server.RVAppRecord;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.service.executor.RVExecutorService;
import com.alibaba.ariver.kernel.common.utils.BundleUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.kernel.ipc.IpcMessage;
import com.alibaba.ariver.kernel.ipc.IpcMessageHandler;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.Triver;
import com.alibaba.triver.appinfo.core.AppInfoCache;
import com.alibaba.triver.appinfo.core.PluginInfoCenter;
import com.alibaba.triver.container.AppProcessManager;
import com.alibaba.triver.kit.api.orange.TROrangeController;
import com.alibaba.triver.resource.AppUpdateChecker;
import com.alibaba.triver.utils.CommonUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class ServerIpcCommonHandler implements IpcMessageHandler {
    private static final String LOG_TAG = "Triver:ServerIpcCommonHandler";
    /**
     * A shared empty bundle lets missing data read as 0 for startToken and null for appId instead
     * of failing on a null bundle.
     */
    private final Bundle emptyData = new Bundle();

    @Override
    public void handleMessage(IpcMessage msg) {
        Message bizMsg = msg.bizMsg;
        Bundle data;
        if (bizMsg.getData() != null) {
            data = bizMsg.getData();
        } else {
            data = emptyData;
        }
        // Both values are read for every code, even though only some cases use them.
        long startToken = data.getLong("startToken");
        String appId = data.getString("appId");

        switch (bizMsg.what) {
            case 101:
                AppProcessManager.getInstance().moveToBackground(appId);
                break;
            case 102:
                AppProcessManager.getInstance().moveToForeground(appId);
                break;
            case 103:
                Uri openUri = (Uri) data.getParcelable("openUri");
                Bundle openParams = data.getBundle("openParams");
                Triver.openApp(RVProxy.get(RVEnvironmentService.class).getApplicationContext(), openUri, openParams);
                break;
            case 1:
                // Code 1: a start whose params carry _sub_process that parses as "true" is treated
                // as off the main chain and schedules a pre-launch, passing 7500. For example,
                // "true" makes isMainChain false, while a missing key, "false" or any other string
                // keeps it true.
                Bundle startParams = BundleUtils.getParcelable(data, "startParams");
                boolean isMainChain = true;
                if (startParams != null) {
                    Object subProcess = startParams.get("_sub_process");
                    if (subProcess != null) {
                        isMainChain = !Boolean.parseBoolean(subProcess.toString());
                    }
                }
                if (!isMainChain) {
                    AppProcessManager.getInstance().schedulePreLaunch(RVProxy.get(RVEnvironmentService.class).getApplicationContext(), 7500);
                }
                // The task id, or -1 when none is found, is recorded against the appId.
                int taskId = findTaskId(startToken);
                AppProcessManager.setProcessTaskType(appId, taskId);
                break;
            case 2:
                // Code 2: the app is removed from the stack first. Then one of two refresh paths
                // runs, depending on the remote switch.
                AppProcessManager.getInstance().removeFromStack(appId, false);

                Bundle launchParams = BundleUtils.getParcelable(data, "startParams");
                if (TROrangeController.closeAppInfoUpdateOptimization()) {
                    // When the switch is on, the cache reset and cleanup are queued only while
                    // data is not yet marked as synced. The idle task itself sets the flag.
                    if (!Triver.isDataSynced()) {
                        RVProxy.get(RVExecutorService.class).getExecutor(ExecutorType.IDLE).execute(new Runnable() {
                            @Override
                            public void run() {
                                AppInfoCache.resetAppInfo();
                                Triver.setDataSynced(true);
                                // The same maximum age feeds both the app-info cache and the
                                // plugin cache cleanup.
                                long maxCacheSeconds = CommonUtils.getCacheClearCheckTime();
                                AppInfoCache.updateMaxCacheSeconds(maxCacheSeconds);
                                PluginInfoCenter.clearUnusedCache(maxCacheSeconds);
                            }
                        });
                    }
                } else {
                    //start update
                    if (!TextUtils.isEmpty(appId) && launchParams != null) {
                        AppUpdateChecker appUpdateChecker = new AppUpdateChecker(appId, launchParams);
                        appUpdateChecker.updateOnIdle();
                    }
                }
                break;
            case 202:
                AppProcessManager.removeActivityProxy(appId);
                break;
            case 105:
                AppProcessManager.getInstance().sendMessageToProcess(RVProxy.get(RVEnvironmentService.class).getApplicationContext(), data.getBundle("processMessage"));
                break;
            case 203:
                logToApm(data);
                break;
            default:
                break;
        }
    }

    /**
     * Returns the app's task id. It uses the running task stored in the app record if there is
     * one. Otherwise it takes the first running task whose top activity class name equals the
     * app's activity class. It returns -1 when there is no record, no activity class, no activity
     * manager, no task list or no match.
     */
    private int findTaskId(long startToken) {
        RVAppRecord appRecord = RVMain.getAppRecord(startToken);
        if (appRecord == null || appRecord.getActivityClz() == null) {
            return -1;
        }
        if (appRecord.getRunningTaskInfo() != null) {
            return appRecord.getRunningTaskInfo().id;
        } else {
            String clzName = appRecord.getActivityClz().getName();
            // find the task whose top activity is the app's activity class
            Context context = RVProxy.get(RVEnvironmentService.class).getApplicationContext();
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (manager == null) return -1;
            // Integer.MAX_VALUE asks for every task. On newer Android versions this call returns
            // only a limited list, so a match can be missed and -1 returned.
            List<ActivityManager.RunningTaskInfo> activityList = manager.getRunningTasks(Integer.MAX_VALUE);
            if (activityList == null) return -1;
            for (ActivityManager.RunningTaskInfo activityInfo : activityList) {
                if (activityInfo.topActivity != null) {
                    String topClzName = activityInfo.topActivity.getClassName();
                    if (TextUtils.equals(clzName, topClzName)) {
                        return activityInfo.id;
                    }
                }
            }
            return -1;
        }
    }

    /**
     * Does nothing unless the bundle has a stage key. The idle task then writes nothing unless a
     * marker file exists at a fixed local temp path.
     */
    private void logToApm(final Bundle bundle) {
        if (bundle == null || !bundle.containsKey("stage")) {
            return;
        }
        RVProxy.get(RVExecutorService.class).getExecutor(ExecutorType.IDLE).execute(new Runnable() {
            @Override
            public void run() {
                try {
                    File apmFile = new File("/data/local/tmp/.apm_online");
                    if (!apmFile.exists()) {
                        return;
                    }

                    String stageStr = bundle.getString("stage");
                    String extraStr = bundle.getString("extra");
                    if (!TextUtils.isEmpty(stageStr)) {
                        // The stage string must parse as a JSON array and extra as a JSON object.
                        // A parse failure is caught by the outer handler, and nothing is written.
                        JSONArray stage = JSON.parseArray(stageStr);
                        JSONObject extra = null;
                        if (!TextUtils.isEmpty(stageStr)) {
                            extra = JSON.parseObject(extraStr);
                        }
                        // Each record holds a fixed type, the stage array, the extra object, and
                        // empty url and pageName fields.
                        JSONObject object = new JSONObject();
                        object.put("type", "Triver");
                        object.put("stage", stage);
                        object.put("extra", extra);
                        object.put("url", "");
                        object.put("pageName", "");

                        // Records go to a file in a named folder under external storage. The
                        // folder and the file are created when missing.
                        File rootDir = new File(Environment.getExternalStorageDirectory(), "com.taobao.taobao");
                        if (!rootDir.exists()) {
                            rootDir.mkdirs();
                        }

                        FileOutputStream outputStream = null;
                        File file = new File(rootDir, "APM_ONLINE");
                        if (!file.exists()) {
                            try {
                                file.createNewFile();
                            } catch (IOException e) {
                                RVLogger.e(LOG_TAG, "log2TMQ error", e);
                            }
                        }
                        if (file.exists()) {
                            try {
                                // Append mode keeps earlier records. A line separator is written
                                // before and after each record, so JSON objects in the file are
                                // separated by blank lines.
                                outputStream = new FileOutputStream(file, true);
                                String lineseparator = System.getProperty("line.separator");
                                outputStream.write(lineseparator.getBytes());
                                outputStream.write(object.toString().getBytes());
                                outputStream.write(lineseparator.getBytes());
                                outputStream.flush();
                                outputStream.close();
                            } catch (FileNotFoundException e) {
                                RVLogger.e(LOG_TAG, "log2TMQ error", e);
                            } catch (IOException e) {
                                RVLogger.e(LOG_TAG, "log2TMQ error", e);
                            } finally {
                                // The close in the finally block also covers the error paths,
                                // where the close inside the try was never reached.
                                try {
                                    if (outputStream != null) {
                                        outputStream.close();
                                        outputStream = null;
                                    }
                                } catch (IOException e) {
                                    RVLogger.w(Log.getStackTraceString(e));
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    RVLogger.e(LOG_TAG, "log2TMQ error", e);
                }
            }
        });
    }
}
