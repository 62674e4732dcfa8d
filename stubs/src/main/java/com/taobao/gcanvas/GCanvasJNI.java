package com.taobao.gcanvas;

import java.util.ArrayList;
import java.util.List;

// Stand-in for GCanvas's native entry: there is no native renderer to load, so load() just marks it
// ready and runs the init callbacks (at once for callbacks added later).
public class GCanvasJNI {
    private static final List<Runnable> callbacks = new ArrayList<>();
    private static boolean loaded;

    public static void load() {
        List<Runnable> pending;
        synchronized (callbacks) {
            loaded = true;
            pending = new ArrayList<>(callbacks);
            callbacks.clear();
        }
        for (Runnable r : pending) {
            r.run();
        }
    }

    public static void addGCanvasInitCallback(Runnable callback) {
        synchronized (callbacks) {
            if (!loaded) {
                callbacks.add(callback);
                return;
            }
        }
        callback.run();
    }
}
