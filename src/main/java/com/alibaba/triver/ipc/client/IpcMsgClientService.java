/*
 * Runs as an Android service in an app process. It exposes a binder channel whose incoming
 * messages go to the client message receiver, and it binds back to the server service so messages
 * can flow both ways. onCreate initializes the runtime, builds the channel, starts the server
 * binding, registers itself with the IPC helper for later shutdown and notifies preload
 * extensions. onStartCommand schedules a one-time pre-launch warm-up on the idle executor,
 * preloads loading images passed in the start intent and retries the server binding. Five nested
 * subclasses share all of this behavior.
 */
package com.alibaba.triver.ipc.client;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.taobao.windvane.config.WVCommonConfig;
import android.taobao.windvane.extra.uc.WVUCWebView;
import android.taobao.windvane.util.TaoLog;
import android.text.TextUtils;

import com.alibaba.ariver.app.ipc.ClientMsgReceiver;
import com.alibaba.ariver.integration.RVInitializer;
import com.alibaba.ariver.kernel.api.IIpcChannel;
import com.alibaba.ariver.kernel.api.extension.ExtensionPoint;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.service.executor.RVExecutorService;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.kernel.ipc.IpcChannelManager;
import com.alibaba.ariver.kernel.ipc.IpcMessage;
import com.alibaba.triver.Triver;
import com.alibaba.triver.container.AppProcessManager;
import com.alibaba.triver.ipc.TriverIpcHelper;
import com.alibaba.triver.ipc.server.IpcMsgServerService;
import com.alibaba.triver.kit.api.monitor.IPerformanceAndErrorTracker;
import com.alibaba.triver.kit.api.proxy.IImageProxy;
import com.alibaba.triver.point.OnPreloadPoint;
import com.alibaba.triver.utils.BrandZoneDrawableCache;

import java.lang.ref.WeakReference;

public class IpcMsgClientService extends Service {

    private static final String LOG_TAG = "AriverInt:IpcMsgClientService1";
    /**
     * Holds the connection from the last bind attempt so that onUnbind and onDestroy can unbind
     * it. It stays null until connectServer tries a bind.
     */
    ServiceConnection serviceConnection = null;
    private IIpcChannel channel;
    /**
     * This flag is static, so the pre-launch task is scheduled once per process across all
     * instances and subclasses, not once per service.
     */
    private static volatile boolean preLaunchDone = false;
    /**
     * True while a bind to the server is pending, which stops repeated connectServer calls from
     * starting a second bind. It is cleared on connect, on disconnect or when the bind throws.
     */
    private static volatile boolean binding = false;

    @Override
    public void onCreate() {
        super.onCreate();
        RVLogger.d(LOG_TAG, "onCreate");
        // Initialization runs before the channel, the preload extension point and the tracker
        // below are set up.
        Triver.initNecessary(getApplication());
        channel = new IIpcChannel.Stub() {
            @Override
            public void sendMessage(IpcMessage msg) throws RemoteException {
                ClientMsgReceiver.getInstance().handleMessage(msg);
            }

            @Override
            public boolean isFinishing() throws RemoteException {
                // Reports whether the top activity is finishing. The result is false once the weak
                // reference has been cleared.
                WeakReference<Activity> activityWeakReference = RVProxy.get(RVEnvironmentService.class).getTopActivity();
                return activityWeakReference.get() != null && (activityWeakReference.get()).isFinishing();
            }
        };
        // A connect is tried here and again on every start command, so a bind that failed or was
        // dropped gets another chance.
        connectServer();
        TriverIpcHelper.registerService(IpcMsgClientService.this);
        OnPreloadPoint onPreloadPoint = ExtensionPoint.as(OnPreloadPoint.class).create();
        onPreloadPoint.processCreatedPointPreload();

        // A tracker failure is logged instead of aborting service creation.
        try {
            RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("Process", "process init finish");
        } catch (Exception e) {
            RVLogger.e(LOG_TAG, e);
        }
    }

    /**
     * The synchronized modifier and the binding flag together allow only one bind at a time. A
     * bind happens only when no server channel is registered yet and none is pending.
     */
    private synchronized void connectServer() {
        if (IpcChannelManager.getInstance().getServerChannel() == null && !binding) {
            try {
                binding = true;
                Intent intent = new Intent();
                intent.setClass(IpcMsgClientService.this, IpcMsgServerService.class);
                ServiceConnection conn = new ServiceConnection() {

                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        RVLogger.d(LOG_TAG, "onServiceConnected " + name);
                        // The server binder is wrapped as an IIpcChannel proxy and registered
                        // globally. After that getServerChannel is non-null and later
                        // connectServer calls do nothing.
                        IpcChannelManager.getInstance().registerServerChannel(IIpcChannel.Stub.asInterface(service));
                        binding = false;
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                        RVLogger.d(LOG_TAG, "onServiceDisconnected " + name);
                        // Dropping the channel lets the next connectServer call bind again.
                        IpcChannelManager.getInstance().unRegisterServerChannel();
                        binding = false;
                    }
                };
                // BIND_AUTO_CREATE starts the server service if it is not already running.
                bindService(intent, conn, Context.BIND_AUTO_CREATE);
                serviceConnection = conn;
                RVLogger.d(LOG_TAG, "Stub Service try bind finish");
            } catch (Exception e) {
                RVLogger.e(LOG_TAG, "checkConnection exception:", e);
                // The flag is reset so that a later call can retry the bind.
                binding = false;
            }
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        try {
            // Unbinding is attempted here and again in onDestroy. Exceptions in both places are
            // ignored.
            unbindService(serviceConnection);
        } catch (Exception e) {
            // ignore
        }
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            unbindService(serviceConnection);
        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    public int onStartCommand(final Intent intent, int n, int n2) {
        RVLogger.d(LOG_TAG, "onStartCommand");
        super.onStartCommand(intent, n, n2);

        // The flag is set once the task has been scheduled, not when it runs. So every later start
        // command skips pre-launch, even if the first intent had no preLaunch extra.
        if (!preLaunchDone) {
            synchronized (RVInitializer.class) {
                RVExecutorService executorService = RVProxy.get(RVExecutorService.class);
                executorService.getExecutor(ExecutorType.IDLE).execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (intent != null && intent.getExtras() != null) {
                                // The extra must be a Boolean. If it is absent, unboxing null
                                // throws, and the catch below logs the exception.
                                boolean preLaunch = (Boolean) intent.getExtras().get("preLaunch");
                                if (preLaunch) {
                                    RVLogger.d(LOG_TAG, "Pre launch in");
                                    // A pre-launch start reports success to the process manager,
                                    // then initializes the web view config and calls the
                                    // multi-process check.
                                    AppProcessManager.getInstance().reportPreLaunchSuccess();
                                    WVCommonConfig.getInstance().init();
                                    WVUCWebView.isWebViewMultiProcessEnabled();
                                    RVLogger.d(LOG_TAG, "Pre init uc finish");
                                }
                            }

                        } catch (Exception e) {
                            TaoLog.e(LOG_TAG, "Pre init stub service exception:", e);
                        }
                    }
                });
                preLaunchDone = true;
            }
        }

        // preload the loading images carried by the process message
        if (intent != null) {
            final Bundle args = intent.getExtras();
            if (args != null) {
                // The class loader is set before reading so the nested processMessage bundle can
                // be unparceled with this app's classes.
                args.setClassLoader(IpcMsgClientService.this.getClassLoader());
                if (args.containsKey("processMessage")) {
                    preloadImages(args.getBundle("processMessage"));
                }
            }
        }

        // START_NOT_STICKY means the system does not recreate this service after it is killed
        // unless a new start request arrives.
        connectServer();
        return Service.START_NOT_STICKY;
    }

    /**
     * The loading image is cached only when it is not already cached and the loaded drawable is
     * non-null and visible. The logo is requested with no listener, so nothing caches it here.
     * Both loads are skipped when the loading image is empty, even if a logo is given.
     */
    protected void preloadImages(Bundle useCache) {
        if (useCache != null) {
            final String loadingImage = useCache.getString("loadingImage");
            String loadingLogo = useCache.getString("loadingLogo");
            if (!TextUtils.isEmpty(loadingImage)) {
                if (BrandZoneDrawableCache.getPreloadDrawable(loadingImage) == null) {
                    RVProxy.get(IImageProxy.class).loadImage(loadingImage, null, new IImageProxy.ImageListener() {
                        @Override
                        public void onImageFinish(Drawable drawable) {
                            if (drawable != null && drawable.isVisible()) {
                                BrandZoneDrawableCache.putPreloadDrawable(loadingImage, drawable);
                            }
                        }
                    });
                }
                RVProxy.get(IImageProxy.class).loadImage(loadingLogo, null, null);
            }
        }
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        RVLogger.d(LOG_TAG, "onBind");
        // Clients that bind receive the channel created in onCreate.
        return channel.asBinder();
    }

    //五个进程的情况
    public static class IpcMsgClientService1 extends IpcMsgClientService {
        /**
         * Only this first variant adds its own stage log, after the shared creation log.
         */
        @Override
        public void onCreate() {
            super.onCreate();
            RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("Process", "first process init finish");
        }
    }

    public static class IpcMsgClientService2 extends IpcMsgClientService {
    }

    public static class IpcMsgClientService3 extends IpcMsgClientService {
    }

    public static class IpcMsgClientService4 extends IpcMsgClientService {
    }

    public static class IpcMsgClientService5 extends IpcMsgClientService {
    }
}
