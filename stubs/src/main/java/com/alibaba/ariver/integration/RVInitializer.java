package com.alibaba.ariver.integration;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.ariver.app.ipc.ClientMsgReceiver;
import com.alibaba.ariver.app.ui.PageUIBridgeExtension;
import com.alibaba.ariver.integration.ipc.server.ServerMsgReceiver;
import com.alibaba.ariver.integration.jsapi.AuthSettingBridgeExtension;
import com.alibaba.ariver.integration.jsapi.MtopBridgeExtension;
import com.alibaba.ariver.integration.jsapi.RpcBridgeExtension;
import com.alibaba.ariver.kernel.api.extension.Extension;
import com.alibaba.ariver.kernel.api.extension.ExtensionManager;
import com.alibaba.ariver.kernel.api.extension.bridge.BridgeExtension;
import com.alibaba.ariver.kernel.api.extension.registry.ExtensionMetaInfo;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.ipc.IpcMessageHandler;

import java.util.ArrayList;
import java.util.List;

// Stand-in for the mini-app kernel's RVInitializer: once per process, reads the manifest classes that the app's
// AndroidManifest names in the meta-data "com.alibaba.ariver.manifest" (comma-separated) and registers every proxy,
// extension and bridge extension they list (a bridge extension also under the extension points it implements). A named
// class that does not load is skipped; a named class that is a superclass of another named class is read through that
// subclass only. It registers the library's IPC handlers (main process and, every app running in it, apps' process),
// then the kernel's own JSAPIs (sendMtop, rpc, getSetting/openSetting, the title bar's and tab bar's).
public class RVInitializer {
    public static final String META_MANIFEST = "com.alibaba.ariver.manifest";
    // the library's IPC handlers: of the apps' messages to the main process, and of the main process's to an app's process
    private static final String BIZ_APP = "AriverMsg_App";
    private static final String SERVER_HANDLER = "com.alibaba.triver.ipc.process.ServerIpcCommonHandler";
    private static final String BIZ_PROCESS = "triver_process";
    private static final String CLIENT_HANDLER = "com.alibaba.triver.ipc.process.ProcessKillHandler";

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
        ServerMsgReceiver.getInstance().registerBizHandler(BIZ_APP, (IpcMessageHandler) newInstance(SERVER_HANDLER));
        // every app runs in this process, so it is also the apps' process
        registerBizHandler();
        // the kernel's own JSAPIs, after the manifests' ones
        for (BridgeExtension kernelApi : new BridgeExtension[]{new MtopBridgeExtension(), new RpcBridgeExtension(),
                new AuthSettingBridgeExtension(), new PageUIBridgeExtension()}) {
            ExtensionManager.register(BridgeExtension.class, kernelApi);
        }
    }

    /** The business IPC handlers of an app's process. */
    public static void registerBizHandler() {
        ClientMsgReceiver.getInstance().registerBizHandler(BIZ_PROCESS, (IpcMessageHandler) newInstance(CLIENT_HANDLER));
    }

    private static Object newInstance(String className) {
        try {
            return Class.forName(className).newInstance();
        } catch (Throwable e) {
            print("handler " + className + " error " + e);
            return null;
        }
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
                    Extension impl = (Extension) Class.forName(bridge.className).newInstance();
                    ExtensionManager.register(BridgeExtension.class, impl);
                    // the extension points it implements too (e.g. the app's lifecycle points)
                    for (Class<?> clazz = impl.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
                        for (Class<?> point : clazz.getInterfaces()) {
                            if (Extension.class.isAssignableFrom(point) && point != Extension.class && point != BridgeExtension.class) {
                                ExtensionManager.register((Class<? extends Extension>) point, impl);
                            }
                        }
                    }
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
