/*
 * Process-wide publish/subscribe hub keyed by event type string. init creates a main-thread
 * Handler, one background HandlerThread and a concurrent map of listener sets. Registering and
 * sending call it on first use, while destroyed tears everything down and allows a later init.
 * sendEvent looks up the listeners for the event's type and, per listener, calls it inline on the
 * main thread or posts it to the main or background handler, logging listener exceptions.
 */
package com.alibaba.triver.kit.api.event;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.alibaba.ariver.kernel.common.utils.RVLogger;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class TriverEventCenter {
    private static Handler mUIHandler;
    private static HandlerThread mBackgroundThread;
    private static Handler mBackgroundHandler;
    private static Map<String, CopyOnWriteArraySet<EventListener>> eventListenerMap;
    /**
     * Volatile so the unsynchronized checks in register, remove and send see the value written by
     * the synchronized init and destroyed.
     */
    private static volatile boolean inited = false;

    /**
     * Synchronized and flag-guarded, so repeat calls do nothing; inited is set last, after every
     * field is ready.
     */
    public synchronized static void init() {
        if (inited) {
            return;
        }
        mUIHandler = new Handler(Looper.getMainLooper());
        mBackgroundThread = new HandlerThread("TriverEventCenter-BG");
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
        eventListenerMap = new ConcurrentHashMap<>();
        inited = true;
    }

    /**
     * Drops queued work on both handlers, stops the background thread and clears all
     * registrations. quitSafely needs API 18, so older versions fall back to quit.
     */
    public synchronized static void destroyed() {
        if (!inited) {
            return;
        }
        try {
            mBackgroundHandler.removeCallbacksAndMessages(null);
            if (Build.VERSION.SDK_INT >= 18) {
                mBackgroundThread.quitSafely();
            } else {
                mBackgroundThread.quit();
            }
        } catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));
        }
        mBackgroundHandler = null;
        mBackgroundThread = null;
        try {
            mUIHandler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));
        }
        mUIHandler = null;
        // Listeners must register again after a later init.
        eventListenerMap.clear();
        eventListenerMap = null;
        inited = false;
    }

    /**
     * 注册事件监听
     */
    public static boolean registerEeventListener(Event event, EventListener listener) {
        // Initializes on demand, so registering works before any explicit init.
        if (!inited) {
            init();
        }
        if (event == null || event.getType() == null) {
            return false;
        }
        if (listener == null) {
            return false;
        }
        // Only getType of the passed event is used, so SimpleEvent.obtain(type) is enough as a
        // key. Returns false for a null event, type or listener, or when this listener is already
        // in the set.
        CopyOnWriteArraySet<EventListener> listeners = null;
        if (!eventListenerMap.containsKey(event.getType())) {
            listeners = new CopyOnWriteArraySet<>();
            listeners.add(listener);
            eventListenerMap.put(event.getType(), listeners);
            return true;
        } else {
            listeners = eventListenerMap.get(event.getType());
            if (listeners.contains(listener)) {
                return false;
            } else {
                listeners.add(listener);
                return true;
            }
        }
    }

    /**
     * Does not init; before init or for an unknown type it does nothing. The type's entry stays in
     * the map even when its set becomes empty.
     */
    public static void removeEventListener(String eventType, EventListener eventListener) {
        if (!inited) {
            return;
        }
        if (eventType == null) {
            return;
        }
        CopyOnWriteArraySet<EventListener> listeners = eventListenerMap.get(eventType);
        if (listeners == null) {
            return;
        }
        listeners.remove(eventListener);
    }

    /**
     * 分发事件
     */
    public static void sendEvent(Event event) {
        // A send before init only starts the center and returns, so that event reaches no
        // listener.
        if (!inited) {
            init();
            return;
        }
        if (event == null || event.getType() == null) {
            return;
        }
        if (!eventListenerMap.containsKey(event.getType())) {
            return;
        }
        Set<EventListener> listeners = eventListenerMap.get(event.getType());
        // Iterating a CopyOnWriteArraySet walks a snapshot, so listeners may register or remove
        // themselves during dispatch.
        for (EventListener listener : listeners) {
            // The listener's own mode matters only when null; otherwise the event's mode decides.
            // E.g. a listener with mode UI_THREAD receiving an event with null mode is posted to
            // the background thread.
            if (null == listener.getThreadMode()) {
                postToBackgroundThread(listener, event);
            } else if (ThreadMode.UI_THREAD.equals(event.getThreadMode())) {
                // Already on the main looper's thread, the listener is called inline and runs
                // before sendEvent returns; from any other thread it is posted.
                if (mUIHandler.getLooper().getThread() == Thread.currentThread()) {
                    try {
                        listener.onEvent(event);
                    } catch (Exception e) {
                        RVLogger.w(Log.getStackTraceString(e));
                    }
                } else {
                    postToUIThread(listener, event);
                }
            } else if (ThreadMode.UI_POSTING.equals(event.getThreadMode())) {
                // Always posted, even from the main thread, so the listener runs after the current
                // message finishes.
                postToUIThread(listener, event);
            } else {
                postToBackgroundThread(listener, event);
            }
        }
    }

    /**
     * Listener exceptions are logged and swallowed so one failing listener does not crash the main
     * thread.
     */
    private static void postToUIThread(final EventListener listener, final Event event) {
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onEvent(event);
                } catch (Exception e) {
                    RVLogger.w(Log.getStackTraceString(e));
                }
            }
        });
    }

    /**
     * All of these share the single background thread, so background listeners run one at a time
     * in post order.
     */
    private static void postToBackgroundThread(final EventListener listener, final Event event) {
        mBackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onEvent(event);
                } catch (Exception e) {
                    RVLogger.w(Log.getStackTraceString(e));
                }
            }
        });
    }
}
