/*
 * Singleton front for the JS bridge. It holds one WMLBridge, forwards app lifecycle and script
 * calls to it, and routes messages coming back from JS to a registered MessageHandler. The static
 * flags debugEnabled and jscLibsPreloaded are read when the singleton is first built, so they must
 * be set before the first getInstance call; setDebugMode can reselect the bridge later.
 * Asynchronous messages are posted to a dedicated handler thread, while dispatchMessageSync
 * answers on the caller's thread. Outbound data maps are turned into JSON strings with fastjson
 * before the bridge sees them.
 */
package com.taobao.windmill.bridge;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.Map;

public class WMLBridgeManager implements Handler.Callback {
    private static final String TAG = "WRuntime-WMLBridgeManager";
    private static WMLBridgeManager instance;
    private MessageHandler messageHandler;
    private WMLBridge bridge;
    private static Class debugServerClass = null;
    private Object debugServerInstance;
    private SafeHandlerThread bridgeThread;
    private Handler handler;
    public static boolean debugEnabled = false;
    public static boolean jscLibsPreloaded = false;
    /**
     * Passed to every destroyAppContext call; it stays 0 until setDestroyMode is called.
     */
    private int destroyMode;

    /**
     * Creates the instance on the first call under the class lock. The second null check keeps two
     * racing threads from each building a manager, which would also load the native libraries
     * twice.
     */
    public static WMLBridgeManager getInstance() {
        if (instance == null) {
            synchronized (WMLBridgeManager.class) {
                if (instance == null) {
                    instance = new WMLBridgeManager();
                }
            }
        }
        return instance;
    }

    public void setDestroyMode(int destroysokectMode) {
        this.destroyMode = destroysokectMode;
    }

    /**
     * A bridge set here survives later non-debug initBridge calls, because that branch only
     * creates a bridge when none exists.
     */
    public void setWMLBridge(WMLBridge bridge) {
        this.bridge = bridge;
    }

    private WMLBridgeManager() {
        // The bridge is chosen on the calling thread before the handler thread is started.
        initBridge(debugEnabled, jscLibsPreloaded);
        bridgeThread = new SafeHandlerThread("WMLBridgeThread");
        handler = bridgeThread.getHandler();
    }

    /**
     * In debug mode the bridge comes from the devtools proxy class through reflection. Otherwise a
     * DefaultWMLBridge is created only when no bridge exists, so switching debug off keeps
     * whatever bridge is already set.
     */
    private void initBridge(boolean debugMode, boolean jscLibsPreloaded) {
        if (debugMode) {
            try {
                if (debugServerClass == null) {
                    debugServerClass = Class.forName("com.taobao.weex.devtools.debug.DebugServerProxy");
                }
                if (debugServerClass != null) {
                    Method method = debugServerClass.getMethod("getWMLBridge");
                    if (method != null) {
                        // Any failure here, including a missing class or method, is swallowed and
                        // leaves the bridge unchanged.
                        bridge = (WMLBridge) method.invoke(debugServerInstance);
                    }
                }
            } catch (Throwable ignored) {

            }
        } else {
            if (bridge == null) {
                bridge = new DefaultWMLBridge(jscLibsPreloaded);
            }
        }
    }

    public void attachContext(Context context) {
    }

    public void setDebugMode(boolean debugMode, Context ctx) {
        debugEnabled = debugMode;
        initBridge(debugEnabled, WMLBridgeManager.jscLibsPreloaded);
    }

    public void setMessageHandler(MessageHandler handler) {
        messageHandler = handler;
    }

    public boolean canRunApp(String currentAppId) {
        if (null == bridge) {
            return false;
        } else {
            return bridge.canRunCurrentApp(currentAppId);
        }
    }

    /**
     * Assumes a bridge is present. canRunApp and isBridgeInit are the only methods here that check
     * for a null bridge.
     */
    public void initAppFramework(String pageId, String script, String data, Map<String,Object> args, BridgeCallback2 callback) {
        bridge.initAppFramework(pageId, script, data, args, callback);
    }

    public void createAppContext(String pageId, String script, Map<String,Object> data, BridgeCallback2 callback) {
        bridge.createAppContext(pageId, script, data, callback);
    }

    /**
     * Passes no callback. The bytes are decoded with the platform default charset, and the result
     * is null when the bridge returns null or throws.
     */
    public String execJsForResult(final String actionType, String pageId, Map<String,Object> data) {
        final String[] resultHolder = {null};
        try {
            byte[] data2 = bridge.execJsOnAppWithResult(actionType, pageId, data, null);
            if (data2 != null) {
                resultHolder[0] = new String(data2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultHolder[0];
    }

    public void destroyAppContext(String pageId) {
        long start = System.currentTimeMillis();
        bridge.destroyAppContext(pageId, null, destroyMode);
        long end = System.currentTimeMillis();
        Log.e(TAG, "destroyAppContextByInternal time:" + (end - start));
    }

    /**
     * data must be non-null, because toString is called on it; the call reaches JS as function
     * "__receive_message__".
     */
    public void receiveMessage(String pageId, String name, Map<String,Object> data) {
        Log.e(TAG, "WMLBridgeManager receiveMessage in " + data.toString());


        callJs(pageId, name, "__receive_message__", data);
    }

    /**
     * Serialises data to JSON ("{}" if that fails) and calls "onmessage". DefaultWMLBridge then
     * sends only the JSON to the script, without the name.
     */
    public void onMessage(String pageId, String name, Object data) {
        String json = "{}";
        try {
            // DisableCircularReferenceDetect writes repeated objects out in full instead of as
            // fastjson $ref references.
            json = JSON.toJSONString(data, SerializerFeature.DisableCircularReferenceDetect);
        } catch (Exception e) {
        }
        Log.e(TAG, "WMLBridgeManager onMessage we get : " + json);

        bridge.execJsOnApp(pageId, name, "onmessage", json, null);
    }

    /**
     * Unlike onMessage, a func other than "onmessage" makes DefaultWMLBridge pass name ahead of
     * the JSON payload.
     */
    private void callJs(String pageId, String name, String func, Map<String,Object> data) {
        Log.e(TAG, "call js: [" + pageId + "#" + name + "] [" + func + "] with data " + data.toString());
        String json = "{}";
        try {
            json = JSON.toJSONString(data, SerializerFeature.DisableCircularReferenceDetect);
        } catch (Exception e) {
        }

        bridge.execJsOnApp(pageId, name, func, json, null);
    }

    public void dispatchMessage(final String name,
                                final String pageId,
                                final String data,
                                final String callback) {
        // Runs on the bridge thread. If no handler is registered when the task runs, the message
        // is dropped.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (messageHandler != null) {
                    // The message name is passed as moduleName and the page id as method.
                    messageHandler.invokeCall(name, pageId, data, callback);
                    Log.d(TAG, "dispatchMessage: [" + name + "#" + pageId + "] params: " + data + ", callback: " + callback);
                }
            }
        });
    }

    /**
     * Runs on the caller's thread and requires a registered messageHandler.
     */
    public byte[] dispatchMessageSync(String name,
                                      String pageId,
                                      String data) {
        Object result = messageHandler.invokeCall(name, pageId, data, null);
        // A Map result such as {"x":1} becomes the UTF-8 bytes of
        // {"action":"CALLBACK","result":{"x":1}}; any other result, including null, returns null.
        if (result instanceof Map) {
            JSONObject jsonResult = new JSONObject();
            jsonResult.put("action", "CALLBACK");
            jsonResult.put("result", result);
            return jsonResult.toJSONString().getBytes(Charset.forName("UTF-8"));
        }
        return null;
    }

    public void postMessage(final String pageId, final String data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (messageHandler != null) {
                    // The page id is passed as the message type.
                    messageHandler.deliverMessage(pageId, data);
                    Log.d(TAG, "postMessage: [" + pageId + "] data: " + data);
                }
            }
        });
    }

    public boolean isBridgeInit() {
        if (bridge != null) {
            return bridge.isBridgeInit();
        }
        return false;
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    public void injectAppFramework(long taskId, String url, String js, String options, BridgeCallback2 callback) {
        Log.e(TAG, "injectWindmillWorkerJs in");
        bridge.injectAppFramework(taskId, url, js, options, callback);
    }
}
