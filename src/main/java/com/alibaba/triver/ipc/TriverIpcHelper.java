/*
 * Holds weak references to app nodes and to the client IPC service, so shutdown() can exit every
 * node that is still alive and then stop the service without keeping either one in memory. An
 * object is reached only if it was registered before shutdown runs. Null arguments are ignored,
 * and a later registerService call replaces the earlier service.
 */
package com.alibaba.triver.ipc;

import com.alibaba.ariver.app.AppNode;
import com.alibaba.triver.ipc.client.IpcMsgClientService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TriverIpcHelper {

    private static final String TAG = "ProcessResourceManager";

    /**
     * Entries are only ever added, so cleared references stay in the list and are skipped at
     * shutdown.
     */
    private static List<WeakReference<AppNode>> appNodes = new ArrayList<>();
    private static WeakReference<IpcMsgClientService> service = null;

    public static void registerAppNode(AppNode appNode) {
        if (appNode != null) {
            appNodes.add(new WeakReference<>(appNode));
        }
    }

    public static void registerService(IpcMsgClientService clazz) {
        if (clazz != null) {
            service = new WeakReference<>(clazz);
        }
    }

    public static void shutdown() {
        for (WeakReference<AppNode> weakReference : appNodes) {
            // Each exit has its own try block, so one failing node does not stop the other nodes
            // or the service stop.
            try {
                if (weakReference != null && weakReference.get() != null) {
                    weakReference.get().exit();
                }
            } catch (Exception ignored) {}
        }

        try {
            if (service != null && service.get() != null) {
                service.get().stopSelf();
            }
        } catch (Exception ignored) {}
    }

}
