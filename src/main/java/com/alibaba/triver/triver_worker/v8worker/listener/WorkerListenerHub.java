/*
 * Static registry that passes worker-created and worker-node-created events to every registered
 * WorkerListener. All methods lock on the class, so registration and notification never overlap. A
 * listener that throws is printed, and the remaining listeners still run. Because listeners sit in
 * a HashSet, duplicates collapse, notification order is unspecified, and entries are never
 * removed.
 */
package com.alibaba.triver.triver_worker.v8worker.listener;

import com.alibaba.ariver.engine.api.Worker;
import com.alibaba.ariver.kernel.api.node.Node;

import java.util.HashSet;
import java.util.Set;

public class WorkerListenerHub {

    /**
     * Shared by all workers in the process. A null listener can be added, and it is skipped during
     * notification.
     */
    private static Set<WorkerListener> listeners = new HashSet<>();

    public static synchronized void addListener(WorkerListener listener) {
        listeners.add(listener);
    }

    public static synchronized void notifyWorkerCreated(Worker worker) {
        for (WorkerListener listener : listeners) {
            if (listener != null) {
                try {
                    listener.onWorkerCreated(worker);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }
    }

    public static synchronized void notifyWorkerNodeCreated(Worker worker, Node node) {
        for (WorkerListener listener : listeners) {
            if (listener != null) {
                try {
                    listener.onWorkerNodeCreated(worker, node);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }
    }

    public interface WorkerListener {

        void onWorkerCreated(Worker worker);

        void onWorkerNodeCreated(Worker worker, Node node);

    }
}
