package com.alibaba.triver.basic;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.AppContext;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.engine.api.Render;
import com.alibaba.ariver.engine.api.bridge.model.NativeCallContext;
import com.alibaba.ariver.engine.api.bridge.model.SendToNativeCallback;
import com.alibaba.ariver.engine.common.bridge.DefaultNativeBridge;
import com.alibaba.ariver.integration.RVInitializer;
import com.alibaba.ariver.kernel.api.extension.ExtensionManager;
import com.alibaba.ariver.kernel.api.extension.bridge.BridgeExtension;
import com.alibaba.ariver.kernel.api.node.Node;
import com.alibaba.fastjson.JSONObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The host's part for JSAPI tests: an app and a page node over a context, and a call by action
 * name with JSON params through the bridge, waiting for the response.
 */
public final class BridgeTestSupport {
    private static long nextNodeId = 1;

    private BridgeTestSupport() {
    }

    /** An app node with its data (by class) and start params. */
    public static App app(final String appId, final Context context, final Map<Class<?>, Object> data) {
        final long nodeId = nextNodeId++;
        final Bundle startParams = new Bundle();
        final AppContext appContext = proxy(AppContext.class, new Handler() {
            @Override
            Object answer(String name, Object[] args) {
                return "getContext".equals(name) ? context : null;
            }
        });
        return proxy(App.class, new Handler() {
            @Override
            Object answer(String name, Object[] args) {
                switch (name) {
                    case "getAppId":
                        return appId;
                    case "getNodeId":
                        return nodeId;
                    case "getAppContext":
                        return appContext;
                    case "getStartParams":
                    case "getSceneParams":
                        return startParams;
                    case "getData":
                        return data == null ? null : data.get(args[0]);
                    default:
                        return null;
                }
            }
        });
    }

    public static Page page(final App app) {
        final long nodeId = nextNodeId++;
        final Map<Object, Object> data = new HashMap<Object, Object>();
        return proxy(Page.class, new Handler() {
            @Override
            Object answer(String name, Object[] args) {
                switch (name) {
                    case "getApp":
                    case "getParentNode":
                        return app;
                    case "getNodeId":
                        return nodeId;
                    case "getPageURI":
                    case "getOriginalURI":
                        return "https://" + app.getAppId() + ".example/index.html";
                    case "getData":
                        return data.get(args[0]);
                    case "setData":
                        data.put(args[0], args[1]);
                        return null;
                    default:
                        return null;
                }
            }
        });
    }

    /**
     * Calls action as the bridge gets it, on the bridge extensions that RVInitializer registered from the manifests,
     * and returns the answer; extension names the class that one of them must be (it is not registered here).
     */
    public static JSONObject call(Node node, BridgeExtension extension, String action, JSONObject params) {
        return call(node, extension, action, params, 10000);
    }

    /** As call, from a render shown in activity (what ApiContext.getActivity() gives). */
    public static JSONObject call(Node node, final Activity activity, BridgeExtension extension, String action,
                                  JSONObject params) {
        Render render = proxy(Render.class, new Handler() {
            @Override
            Object answer(String name, Object[] args) {
                return "getActivity".equals(name) ? activity : null;
            }
        });
        return call(new NativeCallContext.Builder().name(action).params(params).node(node).render(render)
                .id(String.valueOf(System.nanoTime())).build(), extension, 10000);
    }

    /** As call, giving up (null) after timeoutMs for an action that answers nothing. */
    public static JSONObject call(Node node, BridgeExtension extension, String action, JSONObject params,
                                  long timeoutMs) {
        return call(new NativeCallContext.Builder().name(action).params(params).node(node)
                .id(String.valueOf(System.nanoTime())).build(), extension, timeoutMs);
    }

    private static JSONObject call(NativeCallContext context, BridgeExtension extension, long timeoutMs) {
        RVInitializer.init(RuntimeEnvironment.getApplication());
        boolean registered = false;
        for (BridgeExtension each : ExtensionManager.getExtensions(BridgeExtension.class, context.getNode())) {
            registered |= extension.getClass().isInstance(each);
        }
        if (!registered) {
            throw new AssertionError(extension.getClass().getName() + " is in no manifest");
        }
        try {
            final CountDownLatch latch = new CountDownLatch(1);
            final AtomicReference<JSONObject> response = new AtomicReference<JSONObject>();
            DefaultNativeBridge.dispatch(context, new SendToNativeCallback() {
                @Override
                public void onCallback(JSONObject answer, boolean keep) {
                    if (response.compareAndSet(null, answer)) {
                        latch.countDown();
                    }
                }
            });
            long deadline = System.currentTimeMillis() + timeoutMs;
            while (latch.getCount() > 0 && System.currentTimeMillis() < deadline) {
                ShadowLooper.idleMainLooper();
                latch.await(10, TimeUnit.MILLISECONDS);
            }
            return response.get();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    public static JSONObject params(Object... keyValues) {
        JSONObject params = new JSONObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            params.put((String) keyValues[i], keyValues[i + 1]);
        }
        return params;
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, final Handler handler) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new InvocationHandler() {
            @Override
            public Object invoke(Object self, Method method, Object[] args) {
                if (method.getDeclaringClass() == Object.class) {
                    switch (method.getName()) {
                        case "equals":
                            return self == args[0];
                        case "hashCode":
                            return System.identityHashCode(self);
                        default:
                            return type.getSimpleName() + "@" + System.identityHashCode(self);
                    }
                }
                Object value = handler.answer(method.getName(), args);
                if (value == null && method.getReturnType().isPrimitive()) {
                    Class<?> r = method.getReturnType();
                    if (r == boolean.class) {
                        return false;
                    } else if (r == void.class) {
                        return null;
                    } else if (r == long.class) {
                        return 0L;
                    } else if (r == float.class) {
                        return 0f;
                    } else if (r == double.class) {
                        return 0d;
                    }
                    return 0;
                }
                return value;
            }
        });
    }

    private abstract static class Handler {
        abstract Object answer(String name, Object[] args);
    }
}
