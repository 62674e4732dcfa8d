/*
 * Process-wide registry of NotifyListener callbacks held in a static copy-on-write set.
 * Registration is synchronized on the class. Adding a listener already present leaves the set
 * unchanged.
 */
package com.alibaba.alibctriver.extensions;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class EventCenter {
    private static final String TAG = EventCenter.class.getSimpleName();
    public interface NotifyListener {
        void onNotify(String eventName, Object eventData);
    }

    /**
     * register the event listener.
     * @param listener  listen the event call back.
     */
    public static synchronized void registerEventListener(NotifyListener listener) {
        listenerSet.add(listener);
    }

    /**
     * Being public, the set can be read or changed directly without the registration lock. Its
     * iterators see a snapshot taken when they were created.
     */
    public static Set<NotifyListener> listenerSet =  new CopyOnWriteArraySet<NotifyListener>();
}
