/*
 * Extends the base manifest by adding open-platform implementations to the three lists the
 * framework reads: proxies, extensions and bridge extensions. Each getter starts from the
 * superclass's entries and then appends its own, so base entries come first and these follow. Two
 * proxies, the performance/error tracker and the monitor, are installed directly into RVProxy as a
 * side effect of calling getProxies. The rest are returned as lazy manifests whose getters build a
 * fresh implementation only when invoked. The class is abstract, so a concrete subclass has to be
 * supplied.
 */
package com.alibaba.triver.open;

import android.support.annotation.Keep;

import com.alibaba.ariver.app.api.monitor.RVMonitor;
import com.alibaba.ariver.app.extensions.CustomServerMsgExtension;
import com.alibaba.ariver.engine.api.EngineFactory;
import com.alibaba.ariver.engine.api.point.WorkerExceptionPoint;
import com.alibaba.ariver.integration.RVManifest;
import com.alibaba.ariver.kernel.api.extension.registry.ExtensionMetaInfo;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVConfigService;
import com.alibaba.ariver.legacy.v8worker.V8Proxy;
import com.alibaba.ariver.permission.api.extension.OfficialAppPoint;
import com.alibaba.ariver.resource.api.extension.ResourceProviderPoint;
import com.alibaba.ariver.resource.api.proxy.RVPluginResourceManager;
import com.alibaba.ariver.resource.api.proxy.RVResourceManager;
import com.alibaba.triver.extensions.CustomServerMessageImpl;
import com.alibaba.triver.image.TRImageBridgeExtension;
import com.alibaba.triver.kit.api.monitor.IPerformanceAndErrorTracker;
import com.alibaba.triver.kit.api.proxy.IAppLoadProxy;
import com.alibaba.triver.kit.api.proxy.IEnvProxy;
import com.alibaba.triver.kit.api.proxy.IPageLoadProxy;
import com.alibaba.triver.kit.api.proxy.ITriverMonitorProxy;
import com.alibaba.triver.kit.api.proxy.IUserInfoExtension;
import com.alibaba.triver.open.api.AliNetworkBridgeExtension;
import com.alibaba.triver.open.api.OpenBridgeExtension;
import com.alibaba.triver.open.api.SnapshotBridgeExtension;
import com.alibaba.triver.open.impl.AppLoadProxyImpl;
import com.alibaba.triver.open.impl.EnvProxyImpl;
import com.alibaba.triver.open.impl.MonitorProxyImpl;
import com.alibaba.triver.open.impl.OfficialAppImpl;
import com.alibaba.triver.open.impl.OpenTriverEngineFactory;
import com.alibaba.triver.open.impl.OpenTriverMonitorProxyImpl;
import com.alibaba.triver.open.impl.PageLoadProxyImpl;
import com.alibaba.triver.open.impl.PerformanceAndErrorSender;
import com.alibaba.triver.open.impl.ResourceManager;
import com.alibaba.triver.open.impl.ResourceProviderImpl;
import com.alibaba.triver.open.impl.TriverRVConfigService;
import com.alibaba.triver.open.impl.UserInfoExtensionImpl;
import com.alibaba.triver.open.impl.WorkerExceptionImpl;
import com.alibaba.triver.open.preload.DataPreloadExtension;
import com.alibaba.triver.point.DataPreloadPoint;
import com.alibaba.triver.resource.BasicPluginResourceDelegateImpl;
import com.alibaba.triver.resource.BasicPluginResourceManager;
import com.alibaba.triver.triver_worker.v8worker.TriverV8Proxy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Keep
public abstract class TriverManifest extends com.alibaba.triver.TriverManifest{

    @Override
    public List<RVManifest.IProxyManifest> getProxies() {
        // The superclass may return null here, so a new list is created in that case and the later
        // add calls still have a target.
        List<RVManifest.IProxyManifest> proxies = super.getProxies();
        if (proxies == null)
            proxies = new ArrayList<RVManifest.IProxyManifest>();
        // These two are set on RVProxy immediately rather than added to the returned list, so they
        // take effect whenever getProxies runs, even if the caller ignores the result.
        RVProxy.set(IPerformanceAndErrorTracker.class, new PerformanceAndErrorSender());
        RVProxy.set(RVMonitor.class, new MonitorProxyImpl());
        // Each LazyProxyManifest pairs an interface with a getter, and no implementation object is
        // constructed here, only when get() is later called.
        proxies.add(new RVManifest.LazyProxyManifest(IEnvProxy.class, new RVProxy.LazyGetter<IEnvProxy>() {
            @Override
            public IEnvProxy get() {
                return new EnvProxyImpl();
            }
        }));
        proxies.add(new RVManifest.LazyProxyManifest(RVConfigService.class, new RVProxy.LazyGetter<RVConfigService>() {
            @Override
            public RVConfigService get() {
                return new TriverRVConfigService();
            }
        }));
        proxies.add(new RVManifest.LazyProxyManifest(RVResourceManager.class, new RVProxy.LazyGetter<RVResourceManager>() {
            @Override
            public RVResourceManager get() {
                return new ResourceManager();
            }
        }));

        // The plugin resource manager is built around a BasicPluginResourceDelegateImpl that is
        // created in the same get() call, so each instance gets its own delegate.
        proxies.add(new RVManifest.LazyProxyManifest(RVPluginResourceManager.class, new RVProxy.LazyGetter<RVPluginResourceManager>() {
            @Override
            public RVPluginResourceManager get() {
                return new BasicPluginResourceManager(new BasicPluginResourceDelegateImpl());
            }
        }));

        proxies.add(new RVManifest.LazyProxyManifest(IAppLoadProxy.class, new RVProxy.LazyGetter<IAppLoadProxy>() {
            @Override
            public IAppLoadProxy get() {
                return new AppLoadProxyImpl();
            }
        }));
        proxies.add(new RVManifest.LazyProxyManifest(IPageLoadProxy.class, new RVProxy.LazyGetter<IPageLoadProxy>() {
            @Override
            public IPageLoadProxy get() {
                return new PageLoadProxyImpl();
            }
        }));
        proxies.add(new RVManifest.LazyProxyManifest(ITriverMonitorProxy.class, new RVProxy.LazyGetter<ITriverMonitorProxy>() {
            @Override
            public ITriverMonitorProxy get() {
                return new OpenTriverMonitorProxyImpl();
            }
        }));


        // Registers the open engine factory, so engines are created through
        // OpenTriverEngineFactory once this entry is used.
        proxies.add(new RVManifest.LazyProxyManifest(EngineFactory.class, new RVProxy.LazyGetter<EngineFactory>() {
            @Override
            public EngineFactory get() {
                return new OpenTriverEngineFactory();
            }
        }));
        // Binds V8Proxy to the Triver V8 worker proxy.
        proxies.add(new RVManifest.LazyProxyManifest(V8Proxy.class, new RVProxy.LazyGetter<V8Proxy>() {
            @Override
            public V8Proxy get() {
                return new TriverV8Proxy();
            }
        }));
        proxies.add(new RVManifest.LazyProxyManifest(EngineFactory.class, new RVProxy.LazyGetter<EngineFactory>() {
            @Override
            public EngineFactory get() {
                return new OpenTriverEngineFactory();
            }
        }));
        // When the superclass returned a non-null list, the additions were made to that same
        // object in place, and that object is what is returned.
        return proxies;
    }

    @Override
    public List<ExtensionMetaInfo> getExtensions() {
        // The superclass result is appended to with no null check, so it must be a non-null,
        // mutable list or the first add fails.
        List<ExtensionMetaInfo> extensions = super.getExtensions();
        // Each entry names the bundle "ariver", the implementation class by its fully qualified
        // name, and a one-element immutable list holding the point interface that class
        // implements.
        extensions.add(
                new ExtensionMetaInfo("ariver",
                        UserInfoExtensionImpl.class.getName(),
                        Collections. <String> singletonList(IUserInfoExtension.class.getName())));

        extensions.add(
                new ExtensionMetaInfo("ariver",
                        DataPreloadExtension.class.getName(),
                        Collections. <String> singletonList(DataPreloadPoint.class.getName())));
                        
        // Gives WorkerExceptionImpl the WorkerExceptionPoint, so worker exception events reach
        // this implementation.
        extensions.add(new ExtensionMetaInfo("ariver",
                WorkerExceptionImpl.class.getName(), Collections.singletonList(WorkerExceptionPoint.class.getName())));

        extensions.add(new ExtensionMetaInfo("ariver",
                ResourceProviderImpl.class.getName(), Collections.singletonList(ResourceProviderPoint.class.getName())));

        extensions.add(new ExtensionMetaInfo("ariver",
                OfficialAppImpl.class.getName(), Collections.singletonList(OfficialAppPoint.class.getName())));

        // CustomServerMessageImpl is registered against CustomServerMsgExtension, which comes from
        // the app extensions package rather than a point package.
        extensions.add(new ExtensionMetaInfo("ariver",
                CustomServerMessageImpl.class.getName(), Collections.singletonList(CustomServerMsgExtension.class.getName())));

        return extensions;
    }

    @Override
    public List<RVManifest.BridgeExtensionManifest> getBridgeExtensions() {
        // Unlike the other two getters, this one copies the superclass entries into a new list,
        // leaving the superclass's list untouched, though addAll still needs a non-null result.
        List<RVManifest.BridgeExtensionManifest> list = new ArrayList<RVManifest.BridgeExtensionManifest>();
        list.addAll(super.getBridgeExtensions());
        // The four open bridge extensions are appended after all inherited ones, keeping that
        // order.
        list.add(RVManifest.BridgeExtensionManifest.make(OpenBridgeExtension.class));
        list.add(RVManifest.BridgeExtensionManifest.make(AliNetworkBridgeExtension.class));
        list.add(RVManifest.BridgeExtensionManifest.make(SnapshotBridgeExtension.class));
        list.add(RVManifest.BridgeExtensionManifest.make(TRImageBridgeExtension.class));
        return list;
    }
}
