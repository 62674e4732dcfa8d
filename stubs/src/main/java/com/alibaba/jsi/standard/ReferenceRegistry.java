package com.alibaba.jsi.standard;

import com.alibaba.jsi.standard.js.JsHandle;
import com.alibaba.jsi.standard.js.Releasable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

// Stand-in for the JSI reference registry: keeps the live values of each context so that disposing it releases them.
public class ReferenceRegistry {
    private static final Map<JsContext, Set<Releasable>> live = new HashMap<>();
    private static final Set<JsHandle> handles = Collections.newSetFromMap(new IdentityHashMap<JsHandle, Boolean>());

    public static synchronized void register(JsContext ctx, Releasable r) {
        Set<Releasable> set = live.get(ctx);
        if (set == null) {
            set = Collections.newSetFromMap(new IdentityHashMap<Releasable, Boolean>());
            live.put(ctx, set);
        }
        set.add(r);
    }

    public static synchronized void unregister(JsContext ctx, Releasable r) {
        Set<Releasable> set = live.get(ctx);
        if (set != null) {
            set.remove(r);
        }
    }

    public static synchronized void registerHandle(JsHandle h) {
        handles.add(h);
    }

    public static synchronized void unregisterHandle(JsHandle h) {
        handles.remove(h);
    }

    static void releaseAll(JsContext ctx) {
        List<Releasable> list;
        synchronized (ReferenceRegistry.class) {
            Set<Releasable> set = live.remove(ctx);
            if (set == null) {
                return;
            }
            list = new ArrayList<>(set);
        }
        for (Releasable r : list) {
            r.release();
        }
    }
}
