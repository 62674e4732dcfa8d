/*
 * On create it builds the app from the start record, reports the start to the main process over
 * IPC and shows the loading screen before handing off to load. TriverFragment also uses load. load
 * runs the interceptors on the calling thread, then the prepare controller on the urgent executor.
 * Its callbacks return to the UI thread before touching the app or the splash view. Lifecycle
 * callbacks forward resume, pause, back and destroy to the AppNode and report foreground,
 * background and exit codes to the main process. The record token ties an incoming intent to the
 * running app.
 */
package com.alibaba.triver.container;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.ariver.app.AppNode;
import com.alibaba.ariver.app.api.AppLoadResult;
import com.alibaba.ariver.app.api.activity.StartClientBundle;
import com.alibaba.ariver.app.api.point.app.AppLoadInterceptorPoint;
import com.alibaba.ariver.app.api.point.app.AppOnLoadResultPoint;
import com.alibaba.ariver.integration.RVMain;
import com.alibaba.ariver.integration.ipc.server.RVAppRecord;
import com.alibaba.ariver.integration.proxy.RVClientStarter;
import com.alibaba.ariver.kernel.api.extension.ExtensionPoint;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.service.executor.RVExecutorService;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.kernel.ipc.IpcClientKernelUtils;
import com.alibaba.ariver.resource.api.appinfo.UpdateAppException;
import com.alibaba.ariver.resource.api.extension.AppModelInitPoint;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.prepare.PrepareCallback;
import com.alibaba.ariver.resource.api.prepare.PrepareCallbackParam;
import com.alibaba.ariver.resource.api.prepare.PrepareContext;
import com.alibaba.ariver.resource.api.prepare.PrepareController;
import com.alibaba.ariver.resource.api.prepare.PrepareData;
import com.alibaba.ariver.resource.api.prepare.PrepareException;
import com.alibaba.triver.app.TriverPageContainer;
import com.alibaba.triver.ipc.TriverIpcHelper;
import com.alibaba.triver.point.OnPreloadPoint;

import java.util.HashMap;
import java.util.Map;

/**
 * The container activity of one app, found by the "record_token" its intent carries. It creates the App node and its
 * window, runs the app-load interceptors and the prepare (off the main thread), then starts the app, which shows the
 * first page. The numbered subclasses are the same container in the sub processes :wml1..:wml5; the Trans ones keep
 * the loading screen hidden. It runs the container's preload points: on its creation, after the app's packages are
 * parsed at its start, and when the app closes.
 */
public class TriverSubActivity extends FragmentActivity {
    private static final String TAG = "AriverTriver:Container";

    protected AppNode app;
    protected TriverPageContainer appContext;

    /** The hide-loading variant of a container activity class. */
    public static Class<? extends Activity> getHideLoadingClass(Class<? extends Activity> clazz) {
        // Any class not listed, the Trans classes included, is returned unchanged.
        if (clazz == TriverMainActivity.class) {
            return TriverMainTransActivity.class;
        } else if (clazz == TriverSubActivity1.class) {
            return TriverSubTransActivity1.class;
        } else if (clazz == TriverSubActivity2.class) {
            return TriverSubTransActivity2.class;
        } else if (clazz == TriverSubActivity3.class) {
            return TriverSubTransActivity3.class;
        } else if (clazz == TriverSubActivity4.class) {
            return TriverSubTransActivity4.class;
        } else if (clazz == TriverSubActivity5.class) {
            return TriverSubTransActivity5.class;
        }
        return clazz;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The token is -1 when the extra is absent. If no record is found, the activity closes
        // before app is set, and every later callback skips the app.
        final RVAppRecord record = RVMain.getAppRecord(intent.getLongExtra("record_token", -1));
        if (record == null) {
            RVLogger.e(TAG, "no app record for " + intent.getStringExtra("record_id"));
            finish();
            return;
        }
        app = new AppNode(record.getAppId(), record.getStartToken(), record.getStartParams(), record.getSceneParams());
        appContext = new TriverPageContainer(this, app, intent.getBooleanExtra("hideAppLoading", false));
        app.setAppContext(appContext);
        record.bindClient(this, app);
        if (!(this instanceof TriverMainActivity)) {
            // a sub process's app, shut down when the main process releases that process
            TriverIpcHelper.registerAppNode(app);
        }
        // The start is reported before prepare begins, so the main process learns of the app even
        // if loading fails.
        sendToServer(1);
        Map<String, Object> preloadInfo = new HashMap<>();
        StartClientBundle startClientBundle = new StartClientBundle();
        startClientBundle.startParams = record.getStartParams();
        preloadInfo.put("startParamsBundle", startClientBundle);
        // Preload hooks receive the start params wrapped in a StartClientBundle under
        // "startParamsBundle".
        ExtensionPoint.as(OnPreloadPoint.class).node(app).create().createActivityPreload(preloadInfo);
        setContentView(appContext.getRootView());
        // The loading screen goes up before load, which later removes it on success or turns it
        // into an error.
        appContext.getSplashView().showLoading(null);

        load(this, app, appContext);
    }

    /**
     * Runs the app-load interceptors and the prepare (off the main thread) of app; once prepared, its app info is set,
     * the load result told and the app started on host's main thread.
     */
    static void load(final Activity host, final AppNode app, final TriverPageContainer appContext) {
        AppLoadResult loadResult = new AppLoadResult();
        // Interceptors run synchronously on the calling thread, before the prepare controller is
        // even created.
        ExtensionPoint.as(AppLoadInterceptorPoint.class).node(app).create()
                .intercept(app.getAppId(), app.getStartParams(), app.getSceneParams(), loadResult);
        final PrepareController controller = RVProxy.get(RVClientStarter.class).createPrepareController(
                new PrepareContext(app.getAppId(), app.getStartParams(), app.getSceneParams()), new PrepareCallback() {
                    @Override
                    public void startApp(final PrepareCallbackParam param) {
                        host.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Prepare can finish after the user has left; an exited app or a
                                // finishing host skips the whole start, leaving the splash as it
                                // is.
                                if (!app.isExited() && !host.isFinishing()) {
                                    // Order: the model is stored, the init and load-result hooks
                                    // run, the app starts, the after-parse preload hook runs, and
                                    // only then does the splash exit.
                                    app.setData(AppModel.class, param.appModel);
                                    ExtensionPoint.as(AppModelInitPoint.class).node(app).create().onGetAppInfo(param.appModel);
                                    AppLoadResult result = new AppLoadResult();
                                    result.appModel = param.appModel;
                                    ExtensionPoint.as(AppOnLoadResultPoint.class).node(app).create().onLoadResult(app, result);
                                    app.start();
                                    ExtensionPoint.as(OnPreloadPoint.class).node(app).create().afterParsePackages(app, null, app.getStartUrl());
                                    appContext.getSplashView().exit(null);
                                }
                            }
                        });
                    }

                    @Override
                    public void prepareFail(PrepareData data, final PrepareException exception) {
                        host.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // the app info answer's error fields (e.g. its downgradeUrl) go with the stage
                                Map<String, String> userData = new HashMap<>();
                                // The cause's extras are copied first, so the
                                // prepareExceptionStage put afterwards overrides any extra with
                                // the same key.
                                if (exception.getCause() instanceof UpdateAppException
                                        && ((UpdateAppException) exception.getCause()).getExtras() != null) {
                                    userData.putAll(((UpdateAppException) exception.getCause()).getExtras());
                                }
                                userData.put("prepareExceptionStage", exception.getStage());
                                appContext.getSplashView().showError(exception.getCode(), exception.getMessage(), userData);
                            }
                        });
                    }
                });
        // controller.start runs off the UI thread; both callbacks post back through runOnUiThread.
        RVProxy.get(RVExecutorService.class).getExecutor(ExecutorType.URGENT).execute(new Runnable() {
            @Override
            public void run() {
                controller.start();
            }
        });
    }

    /** The app is brought back (Triver.restartApp): the intent's start and scene params go to the app. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Only an intent carrying this app's start token restarts it. An intent with another token
        // or none only replaces getIntent().
        if (app != null && !app.isExited() && intent.getLongExtra("record_token", -1) == app.getStartToken()) {
            app.restart(intent.getBundleExtra("startParams"), intent.getBundleExtra("sceneParams"));
        }
    }

    @Override
    public void onBackPressed() {
        // Without a live app, default back handling closes the activity.
        if (app == null || app.isExited()) {
            super.onBackPressed();
            return;
        }
        // When the splash view handles the press, for example while loading, the app never sees
        // it.
        if (appContext.getSplashView().backPressed()) {
            return;
        }
        app.backPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (app != null) {
            app.resume();
        }
        // Reported after the app has resumed; 102 means foreground.
        sendToServer(102);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (app != null) {
            app.pause();
        }
        sendToServer(101);
    }

    /** Hands the answer to a permission request on to whoever waits for it, as the local broadcast they listen to. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Broadcast whatever the requestCode; receivers must filter on it themselves.
        Intent intent = new Intent("actionRequestPermissionsResult");
        intent.putExtra("requestCode", requestCode);
        intent.putExtra("permissions", permissions);
        intent.putExtra("grantResults", grantResults);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (app != null) {
            // The close hook runs before app.destroy, so it still sees the app. The exit code 2 is
            // sent afterwards, since app stays non-null.
            ExtensionPoint.as(OnPreloadPoint.class).node(app).create().closeAppPointPreload(app);
            app.destroy();
        }
        sendToServer(2);
    }

    /** The app tells the main process of its start (1), exit (2), background (101) and foreground (102). */
    private void sendToServer(int what) {
        // Nothing is sent before the app exists, such as after onCreate closed early for a missing
        // record.
        if (app != null) {
            Bundle data = new Bundle();
            data.putString("appId", app.getAppId());
            data.putLong("startToken", app.getStartToken());
            data.putParcelable("startParams", app.getStartParams());
            IpcClientKernelUtils.sendMsgToServer("AriverMsg_App", what, data);
        }
    }

    /**
     * The Trans variants add no code; they differ only by class, which getHideLoadingClass maps
     * to.
     */
    public static class TriverMainTransActivity extends TriverMainActivity {
    }

    /**
     * Each numbered class adds no code; it differs from the base only by class.
     */
    public static class TriverSubActivity1 extends TriverSubActivity {
    }

    public static class TriverSubActivity2 extends TriverSubActivity {
    }

    public static class TriverSubActivity3 extends TriverSubActivity {
    }

    public static class TriverSubActivity4 extends TriverSubActivity {
    }

    public static class TriverSubActivity5 extends TriverSubActivity {
    }

    public static class TriverSubTransActivity1 extends TriverSubActivity1 {
    }

    public static class TriverSubTransActivity2 extends TriverSubActivity2 {
    }

    public static class TriverSubTransActivity3 extends TriverSubActivity3 {
    }

    public static class TriverSubTransActivity4 extends TriverSubActivity4 {
    }

    public static class TriverSubTransActivity5 extends TriverSubActivity5 {
    }
}
