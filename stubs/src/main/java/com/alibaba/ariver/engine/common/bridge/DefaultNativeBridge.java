package com.alibaba.ariver.engine.common.bridge;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.engine.api.EngineUtils;
import com.alibaba.ariver.engine.api.bridge.NativeBridge;
import com.alibaba.ariver.engine.api.bridge.RenderBridge;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeResponse;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingApiContext;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingCallback;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingNode;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingParam;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingRequest;
import com.alibaba.ariver.engine.api.bridge.model.ApiContext;
import com.alibaba.ariver.engine.api.bridge.model.NativeCallContext;
import com.alibaba.ariver.engine.api.bridge.model.SendToNativeCallback;
import com.alibaba.ariver.engine.api.bridge.model.SendToRenderCallback;
import com.alibaba.ariver.kernel.api.annotation.ActionFilter;
import com.alibaba.ariver.kernel.api.annotation.ThreadType;
import com.alibaba.ariver.kernel.api.extension.ExtensionManager;
import com.alibaba.ariver.kernel.api.extension.bridge.BridgeExtension;
import com.alibaba.ariver.kernel.api.node.Node;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.executor.RVExecutorService;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.permission.service.JsApiPermissionCheck;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.Executor;

// Stand-in for the mini-app kernel's bridge dispatch: a JSAPI call by action name with JSON params
// reaches the @ActionFilter method (the method name by default) of a BridgeExtension registered in
// ExtensionManager for the calling node, with its @Binding* parameters filled in, on the executor its
// @ThreadType names (the caller's thread when none), once JsApiPermissionCheck lets it through; the BridgeResponse it sends or returns goes back
// through the SendToNativeCallback. An action no extension has is answered with BridgeResponse.NOT_FOUND.
// A page's message under the id of an event sent to it is its answer: it goes to the event's callback.
public class DefaultNativeBridge implements NativeBridge {
    private static final String TAG = "AriverEngine:NativeBridge";

    @Override
    public void sendToNative(NativeCallContext context, SendToNativeCallback callback) {
        if (EngineUtils.isEventId(context.getId())) {
            RenderBridge renderBridge = context.getRender() != null ? context.getRender().getRenderBridge() : null;
            SendToRenderCallback answered = renderBridge instanceof BaseRenderBridgeImpl
                    ? ((BaseRenderBridgeImpl) renderBridge).takeCallback(context.getId()) : null;
            if (answered != null) {
                answered.onCallBack(context.getParams() != null ? context.getParams() : new JSONObject());
            }
            return;
        }
        dispatch(context, callback);
    }

    /** Calls action on the bridge extensions of node (with its render when node is a page) with params; the answer goes to callback. */
    public static void call(Node node, String action, JSONObject params, SendToNativeCallback callback) {
        dispatch(new NativeCallContext.Builder().name(action).params(params).node(node)
                .render(node instanceof Page ? ((Page) node).getRender() : null)
                .id(String.valueOf(System.nanoTime())).build(), callback);
    }

    public static void dispatch(final NativeCallContext context, final SendToNativeCallback callback) {
        final Callback bridgeCallback = new Callback(context, callback);
        for (final BridgeExtension extension : ExtensionManager.getExtensions(BridgeExtension.class, context.getNode())) {
            final Method method = findAction(extension.getClass(), context.getName());
            if (method == null) {
                continue;
            }
            // the kernel's permission check comes before the call
            BridgeResponse refused = JsApiPermissionCheck.check(context);
            if (refused != null) {
                bridgeCallback.sendBridgeResponse(refused);
                return;
            }
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    invoke(extension, method, context, bridgeCallback);
                }
            };
            ThreadType threadType = method.getAnnotation(ThreadType.class);
            if (threadType == null) {
                threadType = extension.getClass().getAnnotation(ThreadType.class);
            }
            Executor executor = threadType != null
                    ? RVProxy.get(RVExecutorService.class).getExecutor(threadType.value()) : null;
            if (executor != null) {
                executor.execute(task);
            } else {
                task.run();
            }
            return;
        }
        RVLogger.w(TAG, "no bridge extension for action " + context.getName());
        bridgeCallback.sendBridgeResponse(BridgeResponse.NOT_FOUND);
    }

    static Method findAction(Class<?> clazz, String action) {
        if (action == null) {
            return null;
        }
        for (Method method : clazz.getMethods()) {
            ActionFilter filter = method.getAnnotation(ActionFilter.class);
            if (filter == null) {
                continue;
            }
            if (filter.value().length == 0) {
                if (action.equals(method.getName())) {
                    return method;
                }
            } else {
                for (String name : filter.value()) {
                    if (action.equals(name)) {
                        return method;
                    }
                }
            }
        }
        return null;
    }

    private static void invoke(BridgeExtension extension, Method method, NativeCallContext context, Callback callback) {
        try {
            Class<?>[] types = method.getParameterTypes();
            Annotation[][] annotations = method.getParameterAnnotations();
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                args[i] = bind(types[i], annotations[i], context, callback);
            }
            Object result = method.invoke(extension, args);
            if (result instanceof BridgeResponse) {
                callback.sendBridgeResponse((BridgeResponse) result);
            } else if (result instanceof JSONObject) {
                callback.sendJSONResponse((JSONObject) result);
            }
        } catch (InvocationTargetException e) {
            RVLogger.e(TAG, "bridge action " + context.getName() + " failed", e.getCause());
            callback.sendBridgeResponse(new BridgeResponse.Error(1, String.valueOf(e.getCause())));
        } catch (MissingParamException e) {
            callback.sendBridgeResponse(BridgeResponse.INVALID_PARAM);
        } catch (Throwable e) {
            RVLogger.e(TAG, "bridge action " + context.getName() + " failed", e);
            callback.sendBridgeResponse(new BridgeResponse.Error(1, String.valueOf(e)));
        }
    }

    private static Object bind(Class<?> type, Annotation[] annotations, NativeCallContext context, Callback callback) {
        JSONObject params = context.getParams() != null ? context.getParams() : new JSONObject();
        for (Annotation annotation : annotations) {
            if (annotation instanceof BindingParam) {
                return bindParam(type, (BindingParam) annotation, params);
            } else if (annotation instanceof BindingNode) {
                return findNode(context.getNode(), ((BindingNode) annotation).value());
            } else if (annotation instanceof BindingCallback) {
                return callback;
            } else if (annotation instanceof BindingApiContext) {
                return apiContext(context);
            } else if (annotation instanceof BindingRequest) {
                return type == org.json.JSONObject.class ? toOrgJson(params) : params;
            }
        }
        if (type == BridgeCallback.class) {
            return callback;
        } else if (type == ApiContext.class) {
            return apiContext(context);
        } else if (type == JSONObject.class) {
            return params;
        } else if (Node.class.isAssignableFrom(type)) {
            return findNode(context.getNode(), type);
        } else if (type == NativeCallContext.class) {
            return context;
        }
        return defaultOf(type);
    }

    /** The request as an org.json object, for the extensions that take it so. */
    private static org.json.JSONObject toOrgJson(JSONObject params) {
        try {
            return new org.json.JSONObject(params.toJSONString());
        } catch (org.json.JSONException e) {
            return new org.json.JSONObject();
        }
    }

    private static ApiContext apiContext(NativeCallContext context) {
        return new DefaultApiContext(context.getNode(), context.getPluginId(), context.getRender());
    }

    private static Object findNode(Node node, Class<?> type) {
        for (Node n = node; n != null; n = n.getParentNode()) {
            if (type.isInstance(n)) {
                return n;
            }
        }
        return null;
    }

    private static Object bindParam(Class<?> type, BindingParam binding, JSONObject params) {
        Object value = null;
        for (String[] keys : new String[][]{binding.value(), binding.name()}) {
            for (String key : keys) {
                if (value == null && params.containsKey(key)) {
                    value = params.get(key);
                }
            }
        }
        if (value == null) {
            if (binding.required()) {
                throw new MissingParamException();
            }
            if (type == boolean.class || type == Boolean.class) {
                return binding.booleanDefault();
            } else if (type == int.class || type == Integer.class) {
                return binding.intDefault();
            } else if (type == long.class || type == Long.class) {
                return binding.longDefault();
            } else if (type == float.class || type == Float.class) {
                return binding.floatDefault();
            } else if (type == double.class || type == Double.class) {
                return binding.doubleDefault();
            } else if (type == String.class) {
                return binding.stringDefault().isEmpty() ? null : binding.stringDefault();
            }
            return defaultOf(type);
        }
        return convert(value, type);
    }

    private static Object convert(Object value, Class<?> type) {
        if (type.isInstance(value)) {
            return value;
        }
        if (type == String.class) {
            return value instanceof String ? value : JSON.toJSONString(value);
        }
        String text = String.valueOf(value);
        if (type == boolean.class || type == Boolean.class) {
            return Boolean.parseBoolean(text);
        }
        if (value instanceof Number || text.matches("-?[0-9.]+")) {
            Number number = value instanceof Number ? (Number) value : Double.valueOf(text);
            if (type == int.class || type == Integer.class) {
                return number.intValue();
            } else if (type == long.class || type == Long.class) {
                return number.longValue();
            } else if (type == float.class || type == Float.class) {
                return number.floatValue();
            } else if (type == double.class || type == Double.class) {
                return number.doubleValue();
            }
        }
        if (type == JSONObject.class) {
            return value instanceof String ? JSON.parseObject(text) : JSON.parseObject(JSON.toJSONString(value));
        }
        if (type == JSONArray.class) {
            return value instanceof String ? JSON.parseArray(text) : JSON.parseArray(JSON.toJSONString(value));
        }
        if (type == String[].class && value instanceof java.util.List) {
            java.util.List<?> list = (java.util.List<?>) value;
            String[] array = new String[list.size()];
            for (int i = 0; i < array.length; i++) {
                array[i] = String.valueOf(list.get(i));
            }
            return array;
        }
        return JSON.parseObject(JSON.toJSONString(value), type);
    }

    private static Object defaultOf(Class<?> type) {
        return RVProxy.defaultValue(type);
    }

    private static class MissingParamException extends RuntimeException {
    }

    /** The BridgeCallback of one call: hands each response on to the caller's SendToNativeCallback. */
    private static class Callback implements BridgeCallback {
        private final NativeCallContext mContext;
        private final SendToNativeCallback mCallback;

        Callback(NativeCallContext context, SendToNativeCallback callback) {
            mContext = context;
            mCallback = callback;
        }

        @Override
        public void sendJSONResponse(JSONObject data) {
            sendJSONResponse(data, false);
        }

        @Override
        public void sendJSONResponse(JSONObject data, boolean keep) {
            RVLogger.d(TAG, "response of " + mContext.getName() + ": " + data);
            if (mCallback != null) {
                mCallback.onCallback(data != null ? data : new JSONObject(), keep);
            }
        }

        @Override
        public void sendBridgeResponse(BridgeResponse response) {
            sendBridgeResponseWithKeep(response, false);
        }

        @Override
        public void sendBridgeResponseWithKeep(BridgeResponse response, boolean keep) {
            sendJSONResponse(response != null ? new JSONObject(response.get()) : null, keep);
        }
    }
}
