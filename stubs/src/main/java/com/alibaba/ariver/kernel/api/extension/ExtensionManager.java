package com.alibaba.ariver.kernel.api.extension;

import com.alibaba.ariver.kernel.api.node.Node;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

// Stand-in for the mini-app kernel's extension registry: from an extension point interface to the
// extensions registered for it, each for every node or only for one node and the nodes under it.
// The initializer fills it; ExtensionPoint reads it.
public class ExtensionManager {

    private static final class Entry {
        final Extension extension;
        final Node scope;

        Entry(Extension extension, Node scope) {
            this.extension = extension;
            this.scope = scope;
        }
    }

    private static final Map<Class<?>, List<Entry>> sExtensions = new ConcurrentHashMap<>();
    /** Extensions already initialized: one registered for several points is initialized once. */
    private static final Set<Extension> sInitialized = Collections.synchronizedSet(
            Collections.newSetFromMap(new WeakHashMap<Extension, Boolean>()));

    public static void register(Class<? extends Extension> point, Extension impl) {
        register(point, impl, null);
    }

    /** Registers impl for point, for the scope node and its descendants only (every node when scope is null). */
    public static void register(Class<? extends Extension> point, Extension impl, Node scope) {
        if (point == null || impl == null || !point.isInstance(impl)) {
            throw new IllegalArgumentException(impl + " is not an extension of " + point);
        }
        List<Entry> list = sExtensions.get(point);
        if (list == null) {
            synchronized (sExtensions) {
                list = sExtensions.get(point);
                if (list == null) {
                    list = new CopyOnWriteArrayList<>();
                    sExtensions.put(point, list);
                }
            }
        }
        list.add(new Entry(impl, scope));
        if (sInitialized.add(impl)) {
            impl.onInitialized();
        }
    }

    public static void unregister(Class<? extends Extension> point, Extension impl) {
        List<Entry> list = sExtensions.get(point);
        if (list != null) {
            for (Entry entry : list) {
                if (entry.extension == impl) {
                    list.remove(entry);
                    impl.onFinalized();
                }
            }
        }
    }

    /** Drops every extension scoped to node (e.g. when an app or page is destroyed). */
    public static void unregisterAll(Node node) {
        for (List<Entry> list : sExtensions.values()) {
            for (Entry entry : list) {
                if (entry.scope != null && entry.scope == node) {
                    list.remove(entry);
                    entry.extension.onFinalized();
                }
            }
        }
    }

    /** The extensions of point that apply to node, in the order they were registered. */
    public static <T extends Extension> List<T> getExtensions(Class<T> point, Node node) {
        List<T> result = new ArrayList<>();
        List<Entry> list = sExtensions.get(point);
        if (list != null) {
            for (Entry entry : list) {
                if (entry.scope == null || inScope(entry.scope, node)) {
                    result.add(point.cast(entry.extension));
                }
            }
        }
        return result;
    }

    private static boolean inScope(Node scope, Node node) {
        for (Node n = node; n != null; n = n.getParentNode()) {
            if (n == scope) {
                return true;
            }
        }
        return false;
    }

    /** Registers impl for point, scoped to node (the instance form RVExtensionService hands out). */
    public <T extends Extension> void registerExtensionByPoint(Node node, Class<T> point, T impl) {
        if (impl != null) {
            register(point, impl, node);
        }
    }
}
