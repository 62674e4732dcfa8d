/*
 * Chooses which activity hosts an app and starts it. startClient decides between the main-process
 * TriverMainActivity and a sub-process spec from AppProcessManager, records that choice in the
 * scene params, and fills the intent with the record id and token, the original URL and a
 * ContainerAnimModel. It then launches with or without a request code and transition options. If
 * the launch throws, it reverts the process spec, reports the error and commits launch monitoring.
 * createFragment provides a fragment-based container with the same id and token keys, and
 * createPrepareController supplies the resource preparation controller.
 */
package com.alibaba.triver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.alibaba.ariver.integration.RVMain;
import com.alibaba.ariver.integration.ipc.server.RVAppRecord;
import com.alibaba.ariver.integration.proxy.RVClientStarter;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.utils.BundleUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.prepare.PrepareCallback;
import com.alibaba.ariver.resource.api.prepare.PrepareContext;
import com.alibaba.ariver.resource.api.prepare.PrepareController;
import com.alibaba.triver.container.ContainerAnimModel;
import com.alibaba.triver.container.TriverFragment;
import com.alibaba.triver.container.TriverMainActivity;
import com.alibaba.triver.container.TriverSubActivity;
import com.alibaba.triver.container.AppProcessManager;
import com.alibaba.triver.kit.api.appmonitor.LaunchMonitorData;
import com.alibaba.triver.kit.api.appmonitor.LaunchMonitorUtils;
import com.alibaba.triver.kit.api.orange.TROrangeController;
import com.alibaba.triver.kit.api.utils.TRiverUtils;
import com.alibaba.triver.resource.TriverPrepareController;
import com.alibaba.triver.trace.TriverRemoteLog;
import com.alibaba.triver.utils.CommonUtils;

// 实现RVClientStarter框架
public class TriverStartClientProxy implements RVClientStarter {
    @Override
    public Class<? extends Activity> startClient(Context context, RVAppRecord record, Intent intent) {
        // A null context falls back to the application context.
        if (context == null) {
            context = RVProxy.get(RVEnvironmentService.class).getApplicationContext();
        }
        Context targetContext = context;
        // A non-Activity context is replaced by the current top activity; if that lookup yields
        // null, the original context is used and NEW_TASK is added, because starting an activity
        // from a non-Activity context needs it.
        if (!(context instanceof Activity)) {
            targetContext = RVProxy.get(RVEnvironmentService.class).getTopActivity().get();
        }
        if (targetContext == null) {
            targetContext = context;
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        Class<? extends Activity> targetClass;
        Bundle startParams = null;
        String appId = null;
        // Stays -1 and appId stays null when there is no record, and both values are still written
        // to the intent.
        long startToken = -1;
        RVAppRecord restartRecord = null;
        if (record != null) {
            startParams = record.getStartParams();
            appId = record.getAppId();
            startToken = record.getStartToken();
            // A restart looks up the earlier record by "restartFromToken"; a non-null result later
            // selects acquireLaunchSpec and a launch without animation.
            if (startParams != null && BundleUtils.getBoolean(startParams, "isRestart", false)) {
                restartRecord = RVMain.getAppRecord(BundleUtils.getLong(startParams, "restartFromToken"));
            }
            LaunchMonitorData launchMonitorData = LaunchMonitorUtils.getMainMonitorData(record.getSceneParams());
            if (launchMonitorData != null) {
                launchMonitorData.addPoint("containerStart");
            }
        }
        boolean needStartMain = true;
        boolean dataStartLoading = false;
        if (startParams != null) {
            Object objSubProcess = startParams.get("_sub_process");
            // The value may be a Boolean or a String, and toString plus parseBoolean treats both
            // true and "true" as a sub-process request; any other value means the main process.
            if (objSubProcess != null) {
                needStartMain = !Boolean.parseBoolean(objSubProcess.toString());
            }
            dataStartLoading = startParams.getBoolean("hideAppLoading", false);
        }
        // The remote switch overrides the start params. It applies only when start params are
        // present.
        boolean enableSubProcess = TROrangeController.enableSubProcess(appId);
        if(enableSubProcess && startParams != null){
            startParams.putBoolean("_sub_process",true);
            needStartMain = false;
        }
        AppProcessManager.ProcessSpec launchSepc = null;
        // A null spec from either manager call falls through to the main-process activity below.
        if (!needStartMain) {
            if (restartRecord != null) {
                launchSepc = AppProcessManager.getInstance().acquireLaunchSpec(context.getApplicationContext(), record, restartRecord);
            } else {
                launchSepc = AppProcessManager.getInstance().selectLaunchSpec(context.getApplicationContext(), record);
            }
        }
        if (launchSepc != null) {
            targetClass = launchSepc.activityClass;
            if(record != null && record.getSceneParams() != null){
                record.getSceneParams().putString("processModel","subProcess");
            }
        } else {
            targetClass = TriverMainActivity.class;
            if(record != null && record.getSceneParams() != null){
                record.getSceneParams().putString("processModel","mainProcess");
            }
        }
        RVLogger.d("AriverTriver:AppStarter", "target class:" + targetClass.getSimpleName());
        try {
            String transitionAnim = null;
            // The "transition" value picks an animation below; "ori_url" becomes the intent data,
            // so the URI the app was opened with travels to the target activity.
            if(startParams != null) {
                //动画处理
                transitionAnim = startParams.getString("transition");
                String ori_schema = startParams.getString("ori_url");
                if(!TextUtils.isEmpty(ori_schema)) {
                    intent.setData(Uri.parse(ori_schema));
                }
            }

            intent.putExtra("record_id",appId);
            intent.putExtra("record_token",startToken);


            boolean withProxy = false;
            ContainerAnimModel containerAnimModel = new ContainerAnimModel();
            // Hidden loading always zeroes all four animations and adds NO_ANIMATION; the class is
            // swapped for its hide-loading variant only when closeHideAppLoading returns false,
            // and that swapped class is also what startClient returns.
            if(dataStartLoading) {
                //隐藏加载页时不设置动画
                if(!CommonUtils.closeHideAppLoading()) {
                    targetClass = TriverSubActivity.getHideLoadingClass(targetClass);
                    intent.putExtra("hideAppLoading",true);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                containerAnimModel.frontEnterAnim = 0;
                containerAnimModel.backgroundEnterAnim = 0;
                containerAnimModel.frontExitAnim = 0;
                containerAnimModel.backgroundExitAnim = 0;
            } else if("present".equals(transitionAnim)){
                containerAnimModel.frontEnterAnim = R.anim.triver_pri_enter_up_in;
                containerAnimModel.backgroundEnterAnim = R.anim.triver_pri_enter_scale;
                containerAnimModel.frontExitAnim = R.anim.triver_pri_exit_scale;
                containerAnimModel.backgroundExitAnim = R.anim.triver_pri_exit_down_out;
            } else if ("drop".equals(transitionAnim)) {
                containerAnimModel.frontEnterAnim = R.anim.triver_enter_down_in;
                containerAnimModel.backgroundEnterAnim = R.anim.triver_anim_temp;
                containerAnimModel.frontExitAnim = R.anim.triver_fade_out;
                containerAnimModel.backgroundExitAnim = R.anim.triver_anim_temp;
            }else{
                containerAnimModel.frontEnterAnim = R.anim.ariver_fragment_translate_in_left;
                containerAnimModel.backgroundEnterAnim = R.anim.ariver_fragment_translate_out_left;
                containerAnimModel.frontExitAnim = R.anim.ariver_fragment_translate_in_right;
                containerAnimModel.backgroundExitAnim = R.anim.ariver_fragment_translate_out_right;
            }
            intent.putExtra("containerAnim", containerAnimModel);
            if (record != null && record.getSceneParams() != null) {
                // The same model is stored in the scene params so that code holding only the
                // record can read the animations and the start timestamp.
                record.getSceneParams().putSerializable("containerAnim", containerAnimModel);
                record.getSceneParams().putLong("startActivityTimeStamp", SystemClock.elapsedRealtime());
            }

            intent.setClass(targetContext, targetClass);
            // Only the two enter animations go into the options; the exit animations are carried
            // only in the model.
            ActivityOptionsCompat options = ActivityOptionsCompat.makeCustomAnimation(context, containerAnimModel.frontEnterAnim,
                containerAnimModel.backgroundEnterAnim);
            Integer requestCode = null;
            // The request code is used only when the key is present, and only when the target
            // context is an Activity; otherwise a plain startActivity runs.
            if(startParams != null && startParams.containsKey("triverRequestCode")) {
                requestCode = startParams.getInt("triverRequestCode");
            }
            if (withProxy) {
                Triver.startTargetWithProxy(targetContext, record.getAppId(), intent, containerAnimModel, requestCode);
            } else {
                // The options bundle is passed only on API 16 and above and only for a normal
                // start; restarts drop it and add NO_ANIMATION instead.
                if (Build.VERSION.SDK_INT >= 16) {
                    if (restartRecord == null) {
                        if(requestCode != null && targetContext instanceof Activity) {
                            ((Activity)targetContext).startActivityForResult(intent, requestCode, options.toBundle());
                        } else {
                            targetContext.startActivity(intent, options.toBundle());
                        }
                    } else {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        if(requestCode != null && targetContext instanceof Activity) {
                            ((Activity)targetContext).startActivityForResult(intent, requestCode);
                        } else {
                            targetContext.startActivity(intent);
                        }
                    }
                } else {
                    // Below API 16 no options bundle is passed, and restarts still add
                    // NO_ANIMATION.
                    if (restartRecord != null) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    }
                    if(requestCode != null && targetContext instanceof Activity) {
                        ((Activity)targetContext).startActivityForResult(intent, requestCode);
                    } else {
                        targetContext.startActivity(intent);
                    }
                }
            }
            RVLogger.d("AriverTriver:AppStarter", "start finish");
        } catch (Throwable t) {
            RVLogger.e("AriverTriver:AppStarter", "startClient exception:", t);
            // Rolls back the process spec chosen above, which can be null when the main process
            // was selected, before reporting the failure.
            AppProcessManager.getInstance().revertLaunchSetting(launchSepc);
            TriverRemoteLog.logErrorWithDetails("Triver/Launch/Container",
                    "START_APP_FAIL",
                    record!=null?TRiverUtils.getSessionId(record.getStartParams()):"",
                    appId,
                    "CONTAINER_START_ERROR",
                    t.getMessage(), null);
            if (record != null) {
                LaunchMonitorData launchMonitorData = LaunchMonitorUtils.getMainMonitorData(record.getSceneParams());
                if(launchMonitorData != null) {
                    launchMonitorData.setErrorMessage("CONTAINER_START_ERROR");
                }
                // Monitoring is committed here only on failure, after its error message was set to
                // CONTAINER_START_ERROR.
                LaunchMonitorUtils.commitMonitorInMain(record.getAppId(), record.getSceneParams(), record.getStartParams());
            }
        }
        // The chosen class is returned even when the launch threw.
        return targetClass;
    }

    /**
     * 创建 appContainer Fragment 框架提供创建程序容器的能力
     */
    @Override
    public synchronized Fragment createFragment(Context context,RVAppRecord record, Bundle params) {
        if (record != null) {
            LaunchMonitorData data = LaunchMonitorUtils.getMainMonitorData(record.getSceneParams());
            if (data != null) {
                data.addPoint("containerStart");
            }
        }
        // The same "record_id" and "record_token" keys as the intent extras in startClient, so the
        // container reads them in both ways of starting.
        params.putString("record_id",record.getAppId());
        params.putLong("record_token",record.getStartToken());
        // This start timestamp corresponds to the one startClient writes just before launching an
        // activity.
        record.getSceneParams().putLong("startActivityTimeStamp", SystemClock.elapsedRealtime());

        // The params bundle becomes the fragment's arguments.
        return Fragment.instantiate(context, TriverFragment.class.getName(), params);
    }

    /**
     * 创建启动准备控制器
     */
    @Override
    public PrepareController createPrepareController(PrepareContext context, PrepareCallback callback) {
        // A new controller is created on every call.
        return new TriverPrepareController(context,callback);
    }
}
