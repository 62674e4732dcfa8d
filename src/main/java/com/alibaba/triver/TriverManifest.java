/*
 * Turns three static string tables into the lists that RVManifest asks for: proxies, extensions
 * and bridge extensions. Only getProxies loads classes. It resolves each interface name when it is
 * called and leaves the implementation to a getter. The other two methods pass the names on as
 * plain strings. Each method builds a new list per call, in table order, so a registration is
 * added by adding a row. Nested classes are written in binary form with a $, for example
 * RVLogger$Proxy, because Class.forName needs that form.
 */
package com.alibaba.triver;

import android.support.annotation.Keep;

import com.alibaba.ariver.integration.RVManifest;
import com.alibaba.ariver.kernel.api.extension.registry.ExtensionMetaInfo;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The container's own manifest: the proxies, extensions and bridge extensions of com.alibaba.triver that no other
 * manifest registers, each under the interface or extension points it implements. Classes are named, not linked, so
 * a class that is missing from a build is skipped when it is first asked for. The open and Alibc manifests extend it.
 */
@Keep
public class TriverManifest implements RVManifest {
    /**
     * Log tag for the warnings and errors that getProxies writes.
     */
    private static final String TAG = "AriverTriver:Manifest";

    /** {interface, implementation} */
    private static final String[][] PROXIES = {
            {"com.alibaba.ariver.integration.proxy.RVClientStarter", "com.alibaba.triver.TriverStartClientProxy"},
            {"com.alibaba.ariver.integration.proxy.RVPageFactory", "com.alibaba.triver.impl.TriverPageFactoryImpl"},
            {"com.alibaba.ariver.app.api.ui.RVViewFactory", "com.alibaba.triver.impl.TriverViewFactory"},
            {"com.alibaba.ariver.engine.api.EngineFactory", "com.alibaba.triver.impl.TriverEngineFactory"},
            {"com.alibaba.ariver.invoke.DefaultExtensionInvokerFactory", "com.alibaba.triver.impl.TriverExtensionInvokerFactory"},
            {"com.alibaba.ariver.resource.api.snapshot.ISnapshotProxy", "com.alibaba.triver.impl.TriverSnapshotProxyImpl"},
            {"com.alibaba.ariver.kernel.common.utils.RVLogger$Proxy", "com.alibaba.triver.impl.TriverLogProxyImpl"},
            {"com.alibaba.ariver.kernel.common.service.executor.RVExecutorService", "com.alibaba.triver.impl.TriverExecutorService"},
            {"com.alibaba.ariver.permission.api.proxy.EmbedWebViewJsApiPermissionProxy", "com.alibaba.triver.permission.WVPermissionProxyImpl"},
            {"com.alibaba.ariver.app.api.service.TinyAppInnerProxy", "com.alibaba.triver.extensions.TinyAppInnerProxyImpl"},
            {"com.alibaba.ariver.kernel.common.service.RVAccountService", "com.alibaba.triver.permission.AccountProxyImpl"},
            {"com.alibaba.triver.kit.api.monitor.IPerformanceAndErrorTracker", "com.alibaba.triver.monitor.TriverPerformanceAndErrorTracker"},
            {"com.alibaba.ariver.kernel.common.service.RVEnvironmentService", "com.alibaba.triver.inside.impl.TriverEnvProxy"},
            {"com.alibaba.ariver.app.api.monitor.RVMonitor", "com.alibaba.triver.inside.impl.RVMonitorProxyImpl"},
            {"com.alibaba.triver.kit.api.proxy.ITriverMonitorProxy", "com.alibaba.triver.inside.impl.TriverMonitorProxyImpl"},
            {"com.alibaba.triver.kit.api.proxy.ITriverAppMonitorProxy", "com.alibaba.triver.inside.impl.TriverAppMonitorProxyImpl"},
            {"com.alibaba.ariver.mtop.monitor.TRVMonitor", "com.alibaba.triver.inside.impl.TriverAppMonitorProxyImpl"},
            {"com.alibaba.triver.kit.api.proxy.IConfigProxy", "com.alibaba.triver.inside.impl.InsideConfigProxy"},
            {"com.alibaba.triver.kit.api.proxy.IUserTrackProxy", "com.alibaba.triver.inside.impl.UserTrackProxyImpl"},
            {"com.alibaba.ariver.kernel.api.track.EventTracker", "com.alibaba.triver.inside.impl.TriverEventTrackerProxy"},
            {"com.alibaba.ariver.console.RVDebugConsoleProxy", "com.alibaba.triver.inside.impl.TriverDebugConsoleProxyImpl"},
            {"com.alibaba.ariver.remotedebug.core.RVRemoteDebugProxy", "com.alibaba.triver.inside.impl.TriverRemoteDebugProxyImpl"},
            {"com.alibaba.triver.kit.api.proxy.ISecurityProxy", "com.alibaba.triver.inside.impl.TriverSecurityProxy"},
            {"com.alibaba.ariver.kernel.common.storage.KVStorageProxy", "com.alibaba.triver.inside.impl.TBStorageProxyImpl"},
            {"com.alibaba.ariver.permission.api.proxy.AuthenticationProxy", "com.alibaba.triver.inside.impl.TriverAuthenticationProxyImp"},
            {"com.alibaba.ariver.kernel.common.network.RVTransportService", "com.alibaba.triver.inside.impl.TransportService"},
            {"com.alibaba.ariver.kernel.common.rpc.RVRpcProxy", "com.alibaba.triver.inside.impl.RpcProxyImpl"},
            {"com.alibaba.ariver.remoterpc.serivce.RVRpcEnviromentService", "com.alibaba.triver.inside.impl.RpcEnvironmentImpl"},
            {"com.alibaba.ariver.resource.api.proxy.RVResourceEnviromentProxy", "com.alibaba.triver.inside.impl.TriverResourceEnvProxy"},
            {"com.alibaba.ariver.commonability.device.proxy.RVCommonAbilityProxy", "com.alibaba.triver.inside.impl.commonability.TRCommonAbilityProxyImpl"},
            {"com.alibaba.triver.appinfo.storage.TriverDBProxy", "com.alibaba.triver.inside.impl.DefDBProxy"},
            {"com.alibaba.ariver.resource.api.proxy.RVResourcePresetProxy", "com.alibaba.triver.resource.TriverResourcePreseter"},
            {"com.alibaba.ariver.resource.api.proxy.RVAppInfoManager", "com.alibaba.triver.appinfo.TriverAppInfoManager"},
            {"com.alibaba.ariver.resource.api.appinfo.IAppUpdater", "com.alibaba.triver.appinfo.AppInfoCenter"},
            {"com.alibaba.triver.appinfo.core.AppInfoClient", "com.alibaba.triver.appinfo.TriverAppInfoRequestEngine"},
            {"com.alibaba.ariver.v8worker.V8Proxy", "com.alibaba.triver.triver_worker.v8worker.jsi.TriverJSIProxy"},
            {"com.alibaba.ariver.legacy.v8worker.V8Proxy", "com.alibaba.triver.triver_worker.v8worker.TriverV8Proxy"},
            {"com.alibaba.ariver.mtop.monitor.RVCountDispatcher", "com.alibaba.triver.inside.impl.TriverCountDispatcher"},
    };

    /** {implementation, point, point, ...} */
    private static final String[][] EXTENSIONS = {
            {"com.alibaba.triver.extensions.AppLifecycleExtension",
                    "com.alibaba.ariver.app.api.point.app.AppDestroyPoint", "com.alibaba.ariver.app.api.point.app.AppExitPoint",
                    "com.alibaba.ariver.app.api.point.app.AppLoadPoint", "com.alibaba.ariver.app.api.point.app.AppPausePoint",
                    "com.alibaba.ariver.app.api.point.app.AppRestartPoint", "com.alibaba.ariver.app.api.point.app.AppResumePoint",
                    "com.alibaba.ariver.app.api.point.app.AppStartPoint", "com.alibaba.ariver.app.api.point.app.PushWindowPoint",
                    "com.alibaba.ariver.app.api.point.engine.EngineInitFailedPoint", "com.alibaba.ariver.app.api.point.page.BackPressedPoint",
                    "com.alibaba.ariver.app.api.point.page.PageBackPoint", "com.alibaba.ariver.app.api.point.page.PageDestroyPoint",
                    "com.alibaba.ariver.app.api.point.page.PageEnterPoint", "com.alibaba.ariver.app.api.point.page.PageExitPoint",
                    "com.alibaba.ariver.app.api.point.page.PageHidePoint", "com.alibaba.ariver.app.api.point.page.PageInitPoint",
                    "com.alibaba.ariver.app.api.point.page.PagePausePoint", "com.alibaba.ariver.app.api.point.page.PageResumePoint",
                    "com.alibaba.ariver.app.api.point.page.PageShowPoint"},
            {"com.alibaba.triver.extensions.TitleBarExtension",
                    "com.alibaba.ariver.app.api.point.page.PageHidePoint", "com.alibaba.ariver.app.api.point.page.PagePausePoint",
                    "com.alibaba.ariver.app.api.point.page.PageResumePoint", "com.alibaba.ariver.app.api.point.page.PageShowPoint"},
            {"com.alibaba.triver.extensions.PageBackExtension", "com.alibaba.ariver.app.api.point.page.PageBackPoint"},
            {"com.alibaba.triver.extensions.TriverBackKeyDownExtension", "com.alibaba.ariver.app.api.point.app.BackKeyDownPoint"},
            {"com.alibaba.triver.bridge.MiniProgramBridge$RestartAppExtension", "com.alibaba.triver.bridge.MiniProgramBridge$RestartAppPoint"},
            {"com.alibaba.triver.extensions.AppxLoadExtension", "com.alibaba.ariver.app.api.point.app.AppLoadInterceptorPoint"},
            {"com.alibaba.triver.app.TriverLoadingController$DowngradeExtension", "com.alibaba.triver.app.TriverLoadingController$DowngradePoint"},
            {"com.alibaba.triver.extensions.TriverOnLoadResultExtension", "com.alibaba.ariver.app.api.point.app.AppOnLoadResultPoint"},
            {"com.alibaba.triver.extensions.OnGetAppInfoExtension", "com.alibaba.ariver.resource.api.extension.AppModelInitPoint"},
            {"com.alibaba.triver.extensions.PermissionSettingPointImpl", "com.alibaba.ariver.permission.api.extension.PermissionSettingPoint"},
            {"com.alibaba.triver.extensions.IgnorePermissionPointImpl", "com.alibaba.ariver.permission.api.extension.IgnorePermissionPoint"},
            {"com.alibaba.triver.extensions.GetTopAppExtension", "com.alibaba.triver.point.GetTopAppPoint"},
            {"com.alibaba.triver.preload.TriverOnPreloadExtension", "com.alibaba.triver.point.OnPreloadPoint"},
            {"com.alibaba.triver.triver_render.view.input.InputInitPoint", "com.alibaba.ariver.app.api.point.app.AppStartPoint"},
            {"com.alibaba.triver.embed.video.VideoInitPoint", "com.alibaba.ariver.app.api.point.app.AppStartPoint"},
            {"com.alibaba.triver.embed.webview.WebViewInitPoint", "com.alibaba.ariver.app.api.point.app.AppStartPoint"},
            {"com.alibaba.triver.support.ui.PageCreateExtension", "com.alibaba.ariver.app.api.point.page.PageCreateRenderPoint"},
            {"com.alibaba.triver.resource.PackageQueryExtension", "com.alibaba.ariver.resource.api.extension.PackageQueryPoint"},
            {"com.alibaba.triver.triver_worker.v8worker.jsi.extensionImpl.TRVJSIWorkerErrorPoint",
                    "com.alibaba.ariver.v8worker.extension.V8ImportScriptErrorPoint", "com.alibaba.ariver.v8worker.extension.V8SendMessageErrorPoint"},
    };

    /**
     * Bridge extension class names, one per row, with no extension points. Each becomes one raw
     * manifest in getBridgeExtensions, and none is loaded here.
     */
    private static final String[] BRIDGE_EXTENSIONS = {
            "com.alibaba.triver.bridge.TitleBarBridge",
            "com.alibaba.triver.bridge.BizBridge",
            "com.alibaba.triver.bridge.MiniProgramBridge",
            "com.alibaba.triver.bridge.PluginBridgeExtension",
            "com.alibaba.triver.basic.storage.StorageBridgeExtension",
            "com.alibaba.triver.basic.storage.PluginStorageBridgeExtension",
            "com.alibaba.triver.basic.api.TriverSystemInfoBridgeExtension",
            "com.alibaba.triver.basic.api.AriverPerfromanceLogBridgeExtension",
            "com.alibaba.triver.basic.api.LocationBridgeExtension",
            "com.alibaba.triver.basic.api.MemoryWarningBridgeExtension",
            "com.alibaba.triver.basic.api.OriginRouteUrlBridgeExtension",
            "com.alibaba.triver.basic.api.ServerTimeBridgeExtension",
            "com.alibaba.triver.basic.api.TRFileBridgeExtension",
            "com.alibaba.triver.basic.canvas.CanvasBridgeExtension",
            "com.alibaba.triver.basic.city.ChooseCityBridgeExtension",
            "com.alibaba.triver.basic.remotelog.RemoteLogBridgeExtension",
            "com.alibaba.triver.audio.AudioRecorderBridgeExtension",
            "com.alibaba.triver.audio.BackGroundAudioBridgeExtension",
            "com.alibaba.triver.audio.ForeGroundAudioBridgeExtension",
            "com.alibaba.triver.embed.video.TriverVideoBridgeExtension",
            "com.alibaba.triver.support.ui.auth.settings.AuthorizeSettingBridge",
            "com.alibaba.triver.triver_render.view.canvas.tinyapp.CanvasPreloadImageExtension",
            "com.alibaba.ariver.jsapi.security.OpenAuthExtension",
            "com.alibaba.ariver.jsapi.resource.ResourceJsApiBridgeExtension",
    };

    /**
     * Gives one LazyProxyManifest per row whose interface class loads. The result can be shorter
     * than PROXIES. Where this manifest supplies them, the IConfigProxy, RVExecutorService,
     * IPerformanceAndErrorTracker and legacy V8Proxy that TRiverSDK looks up come from these rows.
     */
    @Override
    public List<RVManifest.IProxyManifest> getProxies() {
        List<RVManifest.IProxyManifest> proxies = new ArrayList<RVManifest.IProxyManifest>();
        // Rows are independent. The same implementation class may serve two interfaces, as
        // TriverAppMonitorProxyImpl does for ITriverAppMonitorProxy and TRVMonitor, and each row
        // gets its own getter.
        for (String[] entry : PROXIES) {
            try {
                // Copied into a final local so that the anonymous getter keeps this row's name
                // after the loop moves on.
                final String impl = entry[1];
                // Class.forName(entry[0]) runs now, so a missing interface skips the whole row
                // through the outer catch. Only the implementation class waits until get is
                // called.
                proxies.add(new RVManifest.LazyProxyManifest(Class.forName(entry[0]), new RVProxy.LazyGetter() {
                    @Override
                    public Object get() {
                        try {
                            // Needs an accessible no-arg constructor. Each call of get builds a
                            // new object, and whether it is reused depends on how RVProxy holds
                            // what the getter returns.
                            return Class.forName(impl).newInstance();
                        } catch (Throwable e) {
                            // A missing implementation class or a failing constructor is logged
                            // here on every call to get, not when the list is built.
                            RVLogger.e(TAG, "create proxy " + impl + " error", e);
                            // Returns null instead of throwing, so the failure does not reach the
                            // code that asked RVProxy for this interface.
                            return null;
                        }
                    }
                }));
            } catch (Throwable e) {
                // Only a warning, and the loop goes on with the next row, so one absent module
                // does not empty the list.
                RVLogger.w(TAG, "proxy " + entry[0] + " not in this build");
            }
        }
        return proxies;
    }

    /**
     * Loads no classes. Each row becomes one ExtensionMetaInfo, tagged "ariver", with the first
     * element as the implementation and all later elements as its points.
     */
    @Override
    public List<ExtensionMetaInfo> getExtensions() {
        List<ExtensionMetaInfo> extensions = new ArrayList<ExtensionMetaInfo>();
        for (String[] entry : EXTENSIONS) {
            // Example: the PageBackExtension row gives one point, PageBackPoint. The
            // AppLifecycleExtension row gives every name after its first. The subList is a view
            // over the static row array, not a copy, and a row with one element would give an
            // empty point list.
            extensions.add(new ExtensionMetaInfo("ariver", entry[0], Arrays.asList(entry).subList(1, entry.length)));
        }
        // A point may appear in several rows, as AppStartPoint does for the input, video and web
        // view init classes and for AppLifecycleExtension. Each row is registered on its own.
        return extensions;
    }

    /**
     * One raw manifest per name in BRIDGE_EXTENSIONS, in table order.
     */
    @Override
    public List<RVManifest.BridgeExtensionManifest> getBridgeExtensions() {
        List<RVManifest.BridgeExtensionManifest> bridges = new ArrayList<RVManifest.BridgeExtensionManifest>();
        for (String name : BRIDGE_EXTENSIONS) {
            // Passes the class name as a string with "ariver" and null. Whether the class exists
            // is not checked here.
            bridges.add(RVManifest.BridgeExtensionManifest.makeRaw("ariver", name, null));
        }
        return bridges;
    }
}
