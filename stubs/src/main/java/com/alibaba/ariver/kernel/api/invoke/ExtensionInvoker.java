package com.alibaba.ariver.kernel.api.invoke;

import com.alibaba.ariver.kernel.api.extension.Extension;
import com.alibaba.ariver.kernel.api.extension.ExtensionCallback;
import com.alibaba.ariver.kernel.api.extension.ExtensionManager;
import com.alibaba.ariver.kernel.api.node.Node;
import com.alibaba.ariver.kernel.api.node.NodeAware;
import com.alibaba.ariver.kernel.common.RVProxy;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

// Stand-in for the mini-app kernel's ExtensionInvoker: calls a method on the extensions of a point for a node, in order, and
// tells the callback (when it is an ExtensionCallback) about the start, each failure and the result. A NodeAware
// extension is bound to its node: each node of its type gets an instance of its own, as the kernel's scopes do.
public class ExtensionInvoker {
    private static final Map<Node, Map<Extension, Extension>> sBound = Collections.synchronizedMap(new WeakHashMap<Node, Map<Extension, Extension>>());

    public interface InvokeCallback {
    }

    private final Node node;
    private final InvokeCallback callback;
    private final Class<? extends Extension> point;

    public ExtensionInvoker(Node node, InvokeCallback callback, Class<? extends Extension> point) {
        this.node = node;
        this.callback = callback;
        this.point = point;
    }

    /** The first non-null result of the extensions (null, false or 0 when none answers). */
    public Object invoke(Method method, Object[] args) throws Throwable {
        ExtensionCallback cb = callback instanceof ExtensionCallback ? (ExtensionCallback) callback : null;
        List<? extends Extension> extensions = ExtensionManager.getExtensions(point, node);
        if (cb != null) {
            cb.onStart(extensions);
        }
        Object result = null;
        for (Extension extension : extensions) {
            if (extension instanceof NodeAware) {
                extension = bindNode(extension);
            }
            try {
                result = method.invoke(extension, args);
            } catch (InvocationTargetException e) {
                if (cb == null) {
                    throw e.getCause();
                }
                cb.onException(extension, e.getCause());
                continue;
            }
            if (result != null && method.getReturnType() != void.class) {
                break;
            }
        }
        if (result == null) {
            result = RVProxy.defaultValue(method.getReturnType());
        }
        if (cb != null) {
            cb.onComplete(result);
        }
        return result;
    }

    /** The instance of a NodeAware extension for the nearest node of its type at or above the invoked node. */
    private Extension bindNode(Extension extension) {
        Class<?> type = ((NodeAware<?>) extension).getNodeType();
        for (Node n = node; n != null; n = n.getParentNode()) {
            if (type != null && type.isInstance(n)) {
                Map<Extension, Extension> instances;
                synchronized (sBound) {
                    instances = sBound.get(n);
                    if (instances == null) {
                        instances = new ConcurrentHashMap<>();
                        sBound.put(n, instances);
                    }
                }
                Extension bound = instances.get(extension);
                if (bound == null) {
                    try {
                        bound = extension.getClass().newInstance();
                    } catch (Throwable e) {
                        bound = extension;
                    }
                    ((NodeAware) bound).setNode(new WeakReference<>(n));
                    instances.put(extension, bound);
                }
                return bound;
            }
        }
        return extension;
    }
}
