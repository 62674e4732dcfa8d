package com.alibaba.ariver.kernel.api.extension;

import com.alibaba.ariver.invoke.DefaultExtensionInvokerFactory;
import com.alibaba.ariver.kernel.api.node.Node;
import com.alibaba.ariver.kernel.common.RVProxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

// Stand-in for the mini-app kernel's ExtensionPoint: ExtensionPoint.as(X.class).node(n).create() gives an X
// that calls every extension of X registered in ExtensionManager for n, in order. A method's result is the
// first non-null result of the extensions (null, false or 0 when none answers). With nullable(), create()
// gives null when no extension of X applies.
public class ExtensionPoint<T extends Extension> {

    private final Class<T> mPoint;
    private Node mNode;
    private boolean mNullable;

    private ExtensionPoint(Class<T> point) {
        mPoint = point;
    }

    public static <T extends Extension> ExtensionPoint<T> as(Class<T> point) {
        return new ExtensionPoint<>(point);
    }

    public ExtensionPoint<T> node(Node node) {
        mNode = node;
        return this;
    }

    /** Extensions are looked up on every call, so there is no cache to drop. */
    public static void invalidateExtensionCache(Node node, Class<? extends Extension> point) {
    }

    public ExtensionPoint<T> nullable() {
        mNullable = true;
        return this;
    }

    public T create() {
        final Node node = mNode;
        if (mNullable && ExtensionManager.getExtensions(mPoint, node).isEmpty()) {
            return null;
        }
        return (T) Proxy.newProxyInstance(mPoint.getClassLoader(), new Class<?>[]{mPoint}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (method.getDeclaringClass() == Object.class) {
                    return RVProxy.objectMethod(proxy, method, args, "ExtensionPoint<" + mPoint.getSimpleName() + ">");
                }
                DefaultExtensionInvokerFactory factory = RVProxy.get(DefaultExtensionInvokerFactory.class);
                if (factory == null) {
                    factory = new DefaultExtensionInvokerFactory();
                }
                return factory.createAwareExtensionInvoker(node, null, mPoint).invoke(method, args);
            }
        });
    }
}
