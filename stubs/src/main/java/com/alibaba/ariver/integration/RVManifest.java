package com.alibaba.ariver.integration;

import com.alibaba.ariver.kernel.api.extension.bridge.BridgeDSL;
import com.alibaba.ariver.kernel.api.extension.bridge.BridgeExtension;
import com.alibaba.ariver.kernel.api.extension.registry.ExtensionMetaInfo;
import com.alibaba.ariver.kernel.common.RVProxy;

import java.util.ArrayList;
import java.util.List;

// Stand-in for the mini-app kernel's RVManifest: what a module registers at init (proxies, extensions,
// bridge extensions). RVInitializer reads it.
public interface RVManifest {

    List<IProxyManifest> getProxies();

    List<ExtensionMetaInfo> getExtensions();

    List<BridgeExtensionManifest> getBridgeExtensions();

    interface IProxyManifest {
        /** Sets this entry's implementation in RVProxy. */
        void register();
    }

    class ProxyManifest<T> implements IProxyManifest {
        private final Class<T> clazz;
        private final T impl;

        public ProxyManifest(Class<T> clazz, T impl) {
            this.clazz = clazz;
            this.impl = impl;
        }

        @Override
        public void register() {
            RVProxy.set(clazz, impl);
        }
    }

    class LazyProxyManifest<T> implements IProxyManifest {
        private final Class<T> clazz;
        private final RVProxy.LazyGetter<T> getter;

        public LazyProxyManifest(Class<T> clazz, RVProxy.LazyGetter<T> getter) {
            this.clazz = clazz;
            this.getter = getter;
        }

        @Override
        public void register() {
            RVProxy.setLazy(clazz, getter);
        }
    }

    /** A bridge extension class (by name) with the action names it serves and the DSL aliases of them. */
    class BridgeExtensionManifest {
        public final String bundleName;
        public final String className;
        public final List<String> actions;
        public final List<BridgeDSL> dsls = new ArrayList<>();

        private BridgeExtensionManifest(String bundleName, String className, List<String> actions) {
            this.bundleName = bundleName;
            this.className = className;
            this.actions = actions;
        }

        public static BridgeExtensionManifest make(Class<? extends BridgeExtension> clazz) {
            return new BridgeExtensionManifest("ariver", clazz.getName(), null);
        }

        public static BridgeExtensionManifest makeRaw(String bundleName, String className, List<String> actions) {
            return new BridgeExtensionManifest(bundleName, className, actions);
        }

        public void addBridgeExtensionDSL(BridgeDSL dsl) {
            dsls.add(dsl);
        }
    }
}
