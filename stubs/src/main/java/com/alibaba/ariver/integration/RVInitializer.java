package com.alibaba.ariver.integration;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.ariver.integration.embedview.NativeComponentBridgeExtension;
import com.alibaba.ariver.kernel.api.extension.Extension;
import com.alibaba.ariver.kernel.api.extension.ExtensionManager;
import com.alibaba.ariver.kernel.api.extension.bridge.BridgeExtension;
import com.alibaba.ariver.kernel.api.extension.registry.ExtensionMetaInfo;
import com.alibaba.ariver.kernel.common.RVProxy;

import java.util.ArrayList;
import java.util.List;

// Stand-in for the mini-app kernel's RVInitializer: once per process, reads the manifest classes that the app's
// AndroidManifest names in the meta-data "com.alibaba.ariver.manifest" (comma-separated) and registers every proxy,
// extension and bridge extension they list. A named class that does not load is skipped; a named class that is a
// superclass of another named class is read through that subclass only.
public class RVInitializer {
    public static final String META_MANIFEST = "com.alibaba.ariver.manifest";

    private static volatile boolean sInited = false;

    public static void setPrinter(RVProxy.Printer printer) {
        RVProxy.setPrinter(printer);
    }

    public static synchronized void init(Context context) {
        if (sInited || context == null) {
            return;
        }
        sInited = true;
        for (RVManifest manifest : readManifests(context)) {
            register(manifest);
        }
        // the kernel's own JSAPIs
        ExtensionManager.register(BridgeExtension.class, new NativeComponentBridgeExtension());
    }

    /** The business IPC handlers: every app runs in one process here, so there is nothing to register. */
    public static void registerBizHandler() {
    }

    static List<RVManifest> readManifests(Context context) {
        List<Class<?>> classes = new ArrayList<>();
        String names = null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            names = meta != null ? meta.getString(META_MANIFEST) : null;
        } catch (Throwable e) {
            print("read meta-data error " + e);
        }
        if (!TextUtils.isEmpty(names)) {
            for (String name : names.split(",")) {
                try {
                    classes.add(Class.forName(name.trim()));
                } catch (Throwable e) {
                    print("manifest " + name + " not found: " + e);
                }
            }
        }
        List<RVManifest> manifests = new ArrayList<>();
        for (Class<?> clazz : classes) {
            boolean covered = false;
            for (Class<?> other : classes) {
                covered |= other != clazz && clazz.isAssignableFrom(other);
            }
            if (covered) {
                continue;
            }
            try {
                manifests.add((RVManifest) clazz.newInstance());
                print("manifest " + clazz.getName());
            } catch (Throwable e) {
                print("manifest " + clazz.getName() + " error " + e);
            }
        }
        return manifests;
    }

    static void register(RVManifest manifest) {
        List<RVManifest.IProxyManifest> proxies = manifest.getProxies();
        if (proxies != null) {
            for (RVManifest.IProxyManifest proxy : proxies) {
                proxy.register();
            }
        }
        List<ExtensionMetaInfo> extensions = manifest.getExtensions();
        if (extensions != null) {
            for (ExtensionMetaInfo info : extensions) {
                try {
                    Extension impl = (Extension) Class.forName(info.extensionClass).newInstance();
                    for (String point : info.filter) {
                        ExtensionManager.register((Class<? extends Extension>) Class.forName(point), impl);
                    }
                } catch (Throwable e) {
                    print("extension " + info.extensionClass + " error " + e);
                }
            }
        }
        List<RVManifest.BridgeExtensionManifest> bridges = manifest.getBridgeExtensions();
        if (bridges != null) {
            for (RVManifest.BridgeExtensionManifest bridge : bridges) {
                try {
                    ExtensionManager.register(BridgeExtension.class, (Extension) Class.forName(bridge.className).newInstance());
                } catch (Throwable e) {
                    print("bridge extension " + bridge.className + " error " + e);
                }
            }
        }
    }

    private static void print(String msg) {
        RVProxy.Printer printer = RVProxy.getPrinter();
        if (printer != null) {
            printer.print(msg);
        }
    }
}
