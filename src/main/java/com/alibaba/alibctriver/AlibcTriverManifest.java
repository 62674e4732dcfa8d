/*
 * Builds the registration lists that the Ariver/Triver container reads: proxy implementations, JS
 * bridge extensions and point extensions. Each list starts from what TriverManifest returns and is
 * extended here. Most proxies are registered through lazy getters, so their implementation classes
 * are built only when a getter is first called. Classes under the live and tblive packages are
 * named by strings, so this class does not need them at compile time. The two that are loaded here
 * sit in try blocks, so a failure is logged or skipped. A remote controller is created on the
 * first request and then reused.
 */
package com.alibaba.alibctriver;

import android.support.annotation.Keep;

import com.alibaba.alibctriver.api.AlibcTriverLiveProxy;
import com.alibaba.alibctriver.extensions.AlibcAccountServiceImpl;
import com.alibaba.alibctriver.extensions.AlibcAppLifecycleExtension;
import com.alibaba.alibctriver.extensions.AlibcAppLoadedExtension;
import com.alibaba.alibctriver.extensions.AlibcBridgeExtension;
import com.alibaba.alibctriver.extensions.AlibcMtopExtensionImpl;
import com.alibaba.alibctriver.extensions.AlibcMtopProxyImpl;
import com.alibaba.alibctriver.extensions.AlibcRenderPreloadExtension;
import com.alibaba.alibctriver.extensions.AlibcTriverMonitorExtension;
import com.alibaba.alibctriver.extensions.AlibcWorkerExtension;
import com.alibaba.alibctriver.extensions.BcLifeCycleExtension;
import com.alibaba.alibctriver.extensions.DynamicPluginResourcePoint;
import com.alibaba.alibctriver.proxy.AliBcTriverConfigProxy;
import com.alibaba.alibctriver.proxy.AliBcTriverEnvProxy;
import com.alibaba.alibctriver.proxy.AlibcMonitorProxy;
import com.alibaba.alibctriver.proxy.AlibcMtopParamProxy;
import com.alibaba.alibctriver.proxy.AlibcTRiverLaunch;
import com.alibaba.alibctriver.proxy.AlibcTriverLogger;
import com.alibaba.alibctriver.proxy.AlibcTriverOpenModeExtension;
import com.alibaba.ariver.app.api.mtop.IMtopProxy;
import com.alibaba.ariver.app.api.point.app.AppDestroyPoint;
import com.alibaba.ariver.app.api.point.app.AppStartPoint;
import com.alibaba.ariver.integration.RVManifest;
import com.alibaba.ariver.kernel.api.extension.bridge.BridgeDSL;
import com.alibaba.ariver.kernel.api.extension.registry.ExtensionMetaInfo;
import com.alibaba.ariver.kernel.api.remote.RemoteController;
import com.alibaba.ariver.kernel.api.remote.internal.DefaultRemoteController;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVAccountService;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.mtop.monitor.TRVMonitor;
import com.alibaba.triver.extension.TriverMonitorPub;
import com.alibaba.triver.kit.api.point.FirstScreenLoadedPoint;
import com.alibaba.triver.kit.api.point.PushPagePoint;
import com.alibaba.triver.kit.api.proxy.IConfigProxy;
import com.alibaba.triver.kit.api.proxy.IEnvProxy;
import com.alibaba.triver.kit.api.proxy.IImageProxy;
import com.alibaba.triver.kit.api.proxy.INetworkProxy;
import com.alibaba.triver.kit.api.proxy.ITriverAppMonitorProxy;
import com.alibaba.triver.open.TriverManifest;
import com.alibaba.triver.open.proxy.IMonitorProxy;
import com.alibaba.triver.open.proxy.IMtopParamProxy;
import com.alibaba.triver.open.proxy.IRouterProxy;
import com.alibaba.triver.point.RenderPreloadPoint;
import com.alibaba.triver.point.TriverLifecyclePoint;
import com.alibaba.triver.point.TriverOpenModeProxy;
import com.alibaba.triver.point.WorkerPreloadPoint;
import com.alibaba.triver.preload.IDynamicPluginParam;
import com.alibaba.triver.triver_worker.v8worker.GetShopPluginResourcePoint;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@Keep
public class AlibcTriverManifest extends TriverManifest implements RVManifest {
    /**
     * Cached remote controller. It is null until getmRemoteController first runs and is reused
     * after that.
     */
    private RemoteController mRemoteController = null;

    @Override
    public List<RVManifest.IProxyManifest> getProxies() {
        // The logger proxy is set directly on RVProxy before super.getProxies() runs, so it is
        // already in place during the parent's work. It is also added to the list below as a
        // separate eager entry.
        RVProxy.set(RVLogger.Proxy.class, new AlibcTriverLogger());
        // The parent's list is extended in place and returned, so every entry below comes after
        // the ones TriverManifest supplies.
        List<RVManifest.IProxyManifest> list = super.getProxies();


        // Each LazyProxyManifest pairs an interface with a getter, and the implementation object
        // is built only when that getter is called.
        list.add(new RVManifest.LazyProxyManifest(IRouterProxy.class, new RVProxy.LazyGetter<IRouterProxy>() {
            @Override
            public IRouterProxy get() {
                return new AlibcTRiverLaunch();
            }
        }));

        list.add(new RVManifest.LazyProxyManifest(IMonitorProxy.class, new RVProxy.LazyGetter<IMonitorProxy>() {
            @Override
            public IMonitorProxy get() {
                return new AlibcMonitorProxy();
            }
        }));
        list.add(new RVManifest.LazyProxyManifest(IMtopParamProxy.class, new RVProxy.LazyGetter<IMtopParamProxy>() {
            @Override
            public IMtopParamProxy get() {
                return new AlibcMtopParamProxy();
            }
        }));
        list.add(new RVManifest.LazyProxyManifest(IDynamicPluginParam.class, new RVProxy.LazyGetter<IDynamicPluginParam>() {
            @Override
            public IDynamicPluginParam get() {
                return new AlibcDynamicPluginProxyImpl();
            }
        }));

        // The name is fully qualified because the open-package IRouterProxy is imported. This
        // entry registers the kit-level interface of the same simple name, again backed by its own
        // AlibcTRiverLaunch instance.
        list.add(new LazyProxyManifest(com.alibaba.triver.kit.api.proxy.IRouterProxy.class, new RVProxy.LazyGetter<com.alibaba.triver.kit.api.proxy.IRouterProxy>() {
            @Override
            public com.alibaba.triver.kit.api.proxy.IRouterProxy get() {
                return new AlibcTRiverLaunch();
            }
        }));
        // Unlike its neighbours, this entry is eager. A new logger instance is created right now,
        // apart from the one already passed to RVProxy.set.
        list.add(new ProxyManifest(RVLogger.Proxy.class, (RVLogger.Proxy)new AlibcTriverLogger()));
        list.add(new LazyProxyManifest(IEnvProxy.class, new RVProxy.LazyGetter<IEnvProxy>() {
            @Override
            public IEnvProxy get() {
                return new AliBcTriverEnvProxy();
            }
        }));
        list.add(new LazyProxyManifest(ITriverAppMonitorProxy.class, new RVProxy.LazyGetter<ITriverAppMonitorProxy>() {
            @Override
            public ITriverAppMonitorProxy get() {
                // AlibcMonitorProxyImpl backs both ITriverAppMonitorProxy and TRVMonitor (next
                // entry), and each getter builds its own instance.
                return new AlibcMonitorProxyImpl();
            }
        }));
        list.add(new LazyProxyManifest(TRVMonitor.class, new RVProxy.LazyGetter<TRVMonitor>() {
            @Override
            public TRVMonitor get() {
                return new AlibcMonitorProxyImpl();
            }
        }));

        list.add(new LazyProxyManifest(TriverOpenModeProxy.class, new RVProxy.LazyGetter<TriverOpenModeProxy>() {
            @Override
            public TriverOpenModeProxy get() {
                return new AlibcTriverOpenModeExtension();
            }
        }));

        // If AlibcImageCenter returns, say, two objects, two IImageProxy entries are added, one
        // per object, in list order. With a null or empty list, one default AlibcImageProxy entry
        // is added instead. Each stored object must implement IImageProxy, because the getter
        // casts it when first called.
        List<Object> imageList = AlibcImageCenter.getImageList();
        if (null != imageList && !imageList.isEmpty()) {
            // obj is final so each anonymous getter captures its own element. That getter returns
            // the same object on every call rather than building a new one.
            for (final Object obj: imageList) {
                list.add(new LazyProxyManifest(IImageProxy.class, new RVProxy.LazyGetter<IImageProxy>() {
                    @Override
                    public IImageProxy get() {
                        return (IImageProxy)obj;
                    }
                }));
            }
        } else {
            list.add(new LazyProxyManifest(IImageProxy.class, new RVProxy.LazyGetter<IImageProxy>() {
                @Override
                public IImageProxy get() {
                    return new AlibcImageProxy();
                }
            }));
        }

        list.add(new LazyProxyManifest(IConfigProxy.class, new RVProxy.LazyGetter<IConfigProxy>() {
            @Override
            public IConfigProxy get() {
                return new AliBcTriverConfigProxy();
            }
        }));
        // AlibcMtopExtensionImpl backs IMtopProxy, while the separate AlibcMtopProxyImpl class
        // backs INetworkProxy below.
        list.add(new LazyProxyManifest(IMtopProxy.class, new RVProxy.LazyGetter<IMtopProxy>() {
            @Override
            public IMtopProxy get() {
                return new AlibcMtopExtensionImpl();
            }
        }));
        list.add(new LazyProxyManifest(RVAccountService.class, new RVProxy.LazyGetter<RVAccountService>() {
            @Override
            public RVAccountService get() {
                return new AlibcAccountServiceImpl();
            }
        }));
        list.add(new LazyProxyManifest(INetworkProxy.class, new RVProxy.LazyGetter<INetworkProxy>() {
            @Override
            public INetworkProxy get() {
                return new AlibcMtopProxyImpl();
            }
        }));

        // Added last, and it adds an entry only when the live module class can be instantiated.
        appendDynamicProxy(list);
        return list;
    }

    @Override
    public List<BridgeExtensionManifest> getBridgeExtensions() {
        // Entries are appended to the parent's list. The optional live entry is added before this
        // class's own manifest.
        List<BridgeExtensionManifest> bridgeExtensions = super.getBridgeExtensions();
        // Every tb and bc DSL entry below attaches to this one AlibcBridgeExtension manifest. Each
        // BridgeDSL takes four strings: a name, a target name, a "tb" or "bc" group, and "invoke".
        BridgeExtensionManifest bridgeExtensionManifest = BridgeExtensionManifest.make(AlibcBridgeExtension.class);
        bridgeExtensionManifest.addBridgeExtensionDSL(new BridgeDSL("tbIsLogin", "isLogin", "tb", "invoke"));
        bridgeExtensionManifest.addBridgeExtensionDSL(new BridgeDSL("tbLogin", "login", "tb", "invoke"));
        bridgeExtensionManifest.addBridgeExtensionDSL(new BridgeDSL("tbLogout", "logout", "tb", "invoke"));
        bridgeExtensionManifest.addBridgeExtensionDSL(new BridgeDSL("tbRebate", "rebate", "tb", "invoke"));
        bridgeExtensionManifest.addBridgeExtensionDSL(new BridgeDSL("tbJumpNative", "jumpNative", "tb", "invoke"));



        // Here the names differ beyond the prefix: tbGetBizParam pairs with getAlibcBizParam,
        // while tbSetBizParam pairs with setBizParam.
        bridgeExtensionManifest.addBridgeExtensionDSL(new BridgeDSL("tbGetBizParam", "getAlibcBizParam", "tb", "invoke"));
        bridgeExtensionManifest.addBridgeExtensionDSL(new BridgeDSL("tbSetBizParam", "setBizParam", "tb", "invoke"));

        bridgeExtensionManifest.addBridgeExtensionDSL(new BridgeDSL("bcGetPageUrl", "getPageUrl", "bc", "invoke"));
        bridgeExtensionManifest.addBridgeExtensionDSL(new BridgeDSL("bcGetClickId", "getClickId", "bc", "invoke"));

        bridgeExtensionManifest.addBridgeExtensionDSL(new BridgeDSL("bcConvertUrl", "convertUrl", "bc", "invoke"));

        bridgeExtensionManifest.addBridgeExtensionDSL(new BridgeDSL("bcNavigateToOutside", "navigateToOutside", "bc", "invoke"));
        // getAlibcSuiteConfig and getApplinkKey use the same string in both name positions. This
        // one is in the tb group although it sits among bc entries.
        bridgeExtensionManifest.addBridgeExtensionDSL(new BridgeDSL("getAlibcSuiteConfig", "getAlibcSuiteConfig", "tb", "invoke"));

        bridgeExtensionManifest.addBridgeExtensionDSL(new BridgeDSL("bcNotify", "notify", "bc", "invoke"));
        bridgeExtensionManifest.addBridgeExtensionDSL(new BridgeDSL("getApplinkKey", "getApplinkKey", "bc", "invoke"));


        try {
            // The mini bridge is registered by class-name string through makeRaw, together with
            // its two method names. Catching Throwable means any error while building this raw
            // entry is only logged, and the method still adds the main manifest and returns.
            BridgeExtensionManifest bridgeExtension = BridgeExtensionManifest.makeRaw("ariver", "com.alibaba.triver.tblive.TLiveMiniBridgeExtension", Arrays.asList(new String[]{"showFloatingWindow", "isShowingFloatingWindow"}));
            bridgeExtension.addBridgeExtensionDSL(new BridgeDSL("showFloatingWindow", "showFloatingWindow", "tb", "invoke"));
            bridgeExtension.addBridgeExtensionDSL(new BridgeDSL("isShowingFloatingWindow", "isShowingFloatingWindow", "tb", "invoke"));
            bridgeExtensions.add(bridgeExtension);
        } catch (Throwable exception) {
            RVLogger.e("AriverManifest", "TLiveMiniBridgeExtension register error", exception);
        }

        // The main manifest is added after all its DSL entries are attached, and it is added
        // whether or not the raw entry above succeeded.
        bridgeExtensions.add(bridgeExtensionManifest);
        return bridgeExtensions;
    }

    @Override
    public List<ExtensionMetaInfo> getExtensions() {
        // Each ExtensionMetaInfo names the "ariver" group, an implementing class by name, and the
        // point interfaces it serves. Every entry added here lists exactly one point.
        List<ExtensionMetaInfo> extensions = super.getExtensions();
        extensions.add(new ExtensionMetaInfo("ariver", AlibcTRiver.PushPagePointImpl.class.getName(), Arrays.asList(new String[]{PushPagePoint.class.getName()})));
        extensions.add(new ExtensionMetaInfo("ariver", AlibcTriverMonitorExtension.class.getName(), Arrays.asList(new String[]{TriverMonitorPub.class.getName()})));
        extensions.add(new ExtensionMetaInfo("ariver", AlibcWorkerExtension.class.getName(), Arrays.asList(new String[]{WorkerPreloadPoint.class.getName()})));
        extensions.add(new ExtensionMetaInfo("ariver", AlibcAppLoadedExtension.class.getName(), Arrays.asList(new String[]{FirstScreenLoadedPoint.class.getName()})));
        extensions.add(new ExtensionMetaInfo("ariver", AlibcAppLifecycleExtension.class.getName(), Arrays.asList(new String[]{AppDestroyPoint.class.getName()})));
        extensions.add(new ExtensionMetaInfo("ariver", AlibcRenderPreloadExtension.class.getName(), Arrays.asList(new String[]{RenderPreloadPoint.class.getName()})));
        extensions.add(new ExtensionMetaInfo("ariver", DynamicPluginResourcePoint.class.getName(), Arrays.asList(new String[]{GetShopPluginResourcePoint.class.getName()})));

        // TBLiveInitPoint is named by a literal string rather than a class reference, so this line
        // compiles without that class and registers it for AppStartPoint. BcLifeCycleExtension
        // below does the same for TriverLifecyclePoint.
        extensions.add(new ExtensionMetaInfo("ariver", "com.alibaba.alibctriver.live.TBLiveInitPoint", Collections.singletonList(AppStartPoint.class.getName())));
        extensions.add(new ExtensionMetaInfo("ariver", BcLifeCycleExtension.class.getName(), Collections.singletonList(TriverLifecyclePoint.class.getName())));
        return extensions;
    }

    /**
     * Instantiates the live module by reflection, using its no-argument constructor, while the
     * manifest is being built rather than lazily. The getter then returns that single instance on
     * every call, cast to AlibcTriverLiveProxy, so a class of the wrong type would fail only when
     * the getter runs. If the class cannot be found or constructed, the exception is swallowed and
     * the list is left unchanged.
     */
    private void appendDynamicProxy(List<IProxyManifest> list) {
        try {
            final Object instance = Class.forName("com.alibaba.alibctriver.live.AlibcTriverLiveModule").newInstance();
            list.add(new RVManifest.LazyProxyManifest(AlibcTriverLiveProxy.class, new RVProxy.LazyGetter<AlibcTriverLiveProxy>() {
                @Override
                public AlibcTriverLiveProxy get() {
                    return (AlibcTriverLiveProxy)instance;
                }
            }));
        } catch (Exception exception) {
            // live module not available; no live proxy is registered
        }
    }

    /**
     * On the first call, builds a DefaultRemoteController and sets a new
     * AlibcRemoteExtensionManagement as its remote-control management. Every later call returns
     * the object cached in mRemoteController without building another.
     */
    public RemoteController getmRemoteController() {
        if (this.mRemoteController == null) {
            this.mRemoteController = new DefaultRemoteController();
            AlibcRemoteExtensionManagement mAlbbRemoteExtensionManagement = new AlibcRemoteExtensionManagement();
            this.mRemoteController.setRemoteControlManagement(mAlbbRemoteExtensionManagement);
        }
        return this.mRemoteController;
    }
}
