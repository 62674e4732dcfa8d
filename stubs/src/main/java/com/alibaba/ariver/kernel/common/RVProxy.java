package com.alibaba.ariver.kernel.common;

import com.alibaba.ariver.kernel.api.annotation.DefaultImpl;
import com.alibaba.ariver.kernel.common.utils.RVLogger;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// Stand-in for the mini-app kernel's RVProxy: a registry from an interface to its implementation.
// get() gives what was set, else what a lazy getter makes, else the class the interface's @DefaultImpl
// names; get(cls) with none of these gives a do-nothing implementation, get(cls, true) gives null.
public class RVProxy {
    private static final String TAG = "AriverKernel:RVProxy";

    public interface LazyGetter<T> {
        T get();
    }

    public interface Printer {
        void print(String msg);
    }

    private static final Map<Class<?>, Object> sProxies = new ConcurrentHashMap<>();
    private static final Map<Class<?>, LazyGetter<?>> sLazyGetters = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Object> sEmpty = new ConcurrentHashMap<>();
    private static Printer sPrinter;

    public static <T> T set(Class<T> clazz, T impl) {
        if (clazz == null || impl == null) {
            return null;
        }
        sLazyGetters.remove(clazz);
        return (T) sProxies.put(clazz, impl);
    }

    public static <T> void setLazy(Class<T> clazz, LazyGetter<T> getter) {
        if (clazz != null && getter != null) {
            sProxies.remove(clazz);
            sLazyGetters.put(clazz, getter);
        }
    }

    public static <T> T get(Class<T> clazz) {
        return get(clazz, false);
    }

    public static <T> T get(Class<T> clazz, boolean nullable) {
        if (clazz == null) {
            return null;
        }
        Object impl = sProxies.get(clazz);
        if (impl != null) {
            return (T) impl;
        }
        synchronized (RVProxy.class) {
            impl = sProxies.get(clazz);
            if (impl == null) {
                LazyGetter<?> getter = sLazyGetters.remove(clazz);
                if (getter != null) {
                    impl = getter.get();
                }
                if (impl == null) {
                    impl = createDefault(clazz);
                }
                if (impl != null) {
                    sProxies.put(clazz, impl);
                }
            }
        }
        if (impl != null) {
            return (T) impl;
        }
        if (nullable || !clazz.isInterface()) {
            return null;
        }
        return (T) emptyImpl(clazz);
    }

    public static Printer getPrinter() {
        return sPrinter;
    }

    public static void setPrinter(Printer printer) {
        sPrinter = printer;
    }

    private static Object createDefault(Class<?> clazz) {
        DefaultImpl defaultImpl = clazz.getAnnotation(DefaultImpl.class);
        if (defaultImpl == null) {
            return null;
        }
        try {
            return Class.forName(defaultImpl.value()).newInstance();
        } catch (Throwable e) {
            RVLogger.w(TAG, "cannot create default impl " + defaultImpl.value() + " of " + clazz.getName(), e);
            return null;
        }
    }

    /** A do-nothing implementation: every method returns null, false or 0. */
    private static Object emptyImpl(final Class<?> clazz) {
        Object empty = sEmpty.get(clazz);
        if (empty == null) {
            RVLogger.w(TAG, "no implementation of " + clazz.getName() + ", using an empty one");
            empty = Proxy.newProxyInstance(clazz.getClassLoader(), new Class<?>[]{clazz}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) {
                    if (method.getDeclaringClass() == Object.class) {
                        return objectMethod(proxy, method, args, "Empty" + clazz.getSimpleName());
                    }
                    return defaultValue(method.getReturnType());
                }
            });
            sEmpty.put(clazz, empty);
        }
        return empty;
    }

    /** Answers equals/hashCode/toString for a java.lang.reflect.Proxy. */
    public static Object objectMethod(Object proxy, Method method, Object[] args, String name) {
        String methodName = method.getName();
        if ("equals".equals(methodName)) {
            return proxy == args[0];
        }
        if ("hashCode".equals(methodName)) {
            return System.identityHashCode(proxy);
        }
        return name + "@" + Integer.toHexString(System.identityHashCode(proxy));
    }

    /** The value a method of the given return type gives when nothing answers it. */
    public static Object defaultValue(Class<?> type) {
        if (!type.isPrimitive() || type == void.class) {
            return null;
        }
        if (type == boolean.class) {
            return false;
        }
        if (type == char.class) {
            return (char) 0;
        }
        if (type == long.class) {
            return 0L;
        }
        if (type == float.class) {
            return 0f;
        }
        if (type == double.class) {
            return 0d;
        }
        if (type == byte.class) {
            return (byte) 0;
        }
        if (type == short.class) {
            return (short) 0;
        }
        return 0;
    }
}
