/*
 * Implements the bridge on a local JavaScriptCore-based runtime that is reached through native
 * methods. Construction loads the native libraries and sets the shared sInit flag that
 * isBridgeInit reports. Each outbound call blocks on its native method, logs how long it took, and
 * reports through the optional BridgeCallback2 by comparing the native int with WMLBridge.SUCCESS.
 * Calls arriving from native code (postMessage, dispatchMessage, dispatchMessageSync) decode their
 * byte buffers as UTF-8 and hand the text to the WMLBridgeManager singleton.
 */
package com.taobao.windmill.bridge;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.taobao.windmill.ServiceLocator;
import com.taobao.windmill.base.BasicGlobalHolder;
import com.taobao.windmill.service.TrackService;

import java.io.File;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DefaultWMLBridge implements WMLBridge, Serializable {
    private static final String TAG = "WRuntime-DefaultWMLBrid";

    /**
     * Static, so one successful construction marks every instance as initialised; nothing in this
     * class sets it back to false.
     */
    static boolean sInit = false;
    public static final int TYPE_EXECJS_ERROR = 1;
    public static final int TYPE_NATIVE_CRASH = 2;

    public static void init() {
    }

    /**
     * If any library fails both loading routes, the exception reaches the catch below and sInit
     * stays false; the constructor itself never throws.
     */
    public DefaultWMLBridge(boolean jscLibsPreloaded) {
        try {
            // WTF and JavaScriptCore are only loaded here when not already preloaded
            if (!jscLibsPreloaded) {
                loadLocalLib("WTF");
                loadLocalLib("JavaScriptCore");
            }
            // Loaded in every case, and last, after the engine libraries when those are loaded
            // here.
            loadLocalLib("localjscruntime");
            sInit = true;
        } catch (Throwable e) {
            Log.e(TAG, "DefaultWMLBridge init fail:", e);
        }
    }

    /**
     * Tries the absolute path from BasicGlobalHolder.findLibJscPath first. On any failure it falls
     * back to System.loadLibrary, which searches the app's standard native library directories; an
     * error from that fallback propagates to the caller.
     */
    private static void loadLocalLib(String libName) {
        try {
            Log.e(TAG, "Ready to load " + libName);
            System.load(BasicGlobalHolder.findLibJscPath(libName));
        } catch (Throwable t) {
            Log.e(TAG, "Load " + libName + " exception:", t);
            System.loadLibrary(libName);
        }
    }

    private native int nativeInitAppFramework(String instanceId, String frameworkName, WMLJSObject[] params);

    private native int nativeCreateAppContext(String instanceId, String frameworkName,
                                              Map<String,Object> params);

    private native int nativeExecJsOnApp(String instanceId, String function, WMLJSObject[] params);

    private native byte[] nativeExecJsOnAppWithResult(String actionType, String appName, Map<String,Object> params);

    private native int nativeDestoryAppContext(String instanceId, int mode);

    private native int nativeInjectAppFramework(long taskId, String scriptUrl, String framework);

    /**
     * The callback gets onFinished(true) only when the native result equals SUCCESS (1); any other
     * result reports false.
     */
    @Override
    public int injectAppFramework(long taskId, String scriptUrl,
                                  String framework, String options, BridgeCallback2 callback) {
        long start = System.currentTimeMillis();
        int ret = nativeInjectAppFramework(taskId, scriptUrl, framework);
        long end = System.currentTimeMillis();
        Log.e(TAG, "DefaultWMLBridge:injectAppFramework time:" + (end - start) + " " + ret);
        if (callback != null) {
            callback.onFinished(ret == WMLBridge.SUCCESS);
        }
        return ret;
    }

    @Override
    public int initAppFramework(String instanceId, String frameworkName,
                                String options, Map<String,Object> params, BridgeCallback2 callback) {
        long start = System.currentTimeMillis();
        // A null params map passes a null array, not an empty one, to native code.
        WMLJSObject[] wmlParams = fromMapToWMLJSObjects(params);
        int ret = nativeInitAppFramework(instanceId, frameworkName, wmlParams);
        long end = System.currentTimeMillis();
        Log.e(TAG, "DefaultWMLBridge:initAppFramework time:" + (end - start) + " " + ret);
        if (callback != null) {
            callback.onFinished(ret == WMLBridge.SUCCESS);
        }
        return ret;
    }

    @Override
    public int createAppContext(String instanceId, String frameworkName,
                                Map<String,Object> options, BridgeCallback2 callback) {
        long start = System.currentTimeMillis();
        // Only this method uses onBegin and onEvent: the outcome is carried by the "appActivated"
        // event, and onFinished is not called.
        if (callback != null) {
            callback.onBegin();
        }
        int ret = nativeCreateAppContext(instanceId, frameworkName, options);
        long end = System.currentTimeMillis();
        Log.e(TAG, "DefaultWMLBridge:createContext time:" + (end - start));
        if (callback != null) {
            callback.onEvent(ret == WMLBridge.SUCCESS, "appActivated");
        }
        return ret;
    }

    @Override
    public int execJsOnApp(String instanceId, String frameworkName, String function,
                           String callId,  BridgeCallback2 callback) {
        long start = System.currentTimeMillis();
        WMLJSObject[] params;
        // callId carries the JSON text built by WMLBridgeManager. For "onmessage" the script
        // receives only that payload, e.g. [{JSON_OBJECT, "{\"a\":1}"}]; for any other function
        // the framework name comes first as a String, e.g. [{String, "myApp"}, {JSON_OBJECT,
        // "{\"a\":1}"}].
        if ("onmessage".equals(function)) {
            params = new WMLJSObject[]{
                    new WMLJSObject(WMLJSObject.JSON_OBJECT, callId)
            };
        } else {
            params = new WMLJSObject[] {
                    new WMLJSObject(WMLJSObject.String, frameworkName),
                    new WMLJSObject(WMLJSObject.JSON_OBJECT, callId)
            };
        }

        int ret = nativeExecJsOnApp(instanceId, function, params);
        long end = System.currentTimeMillis();
        Log.e(TAG, "DefaultWMLBridge:execJsOnApp function:" + function + " time:" + (end - start));
        if (callback != null) {
            callback.onFinished(ret == WMLBridge.SUCCESS);
        }
        return ret;
    }

    @Override
    public byte[] execJsOnAppWithResult(String actionType, String appName, Map<String,Object> params, BridgeCallback2 callback) {
        // The one-element array holds the result across the try block; it stays null when native
        // code returns null or throws.
        final byte[][] resultBuffer = {null};
        try {
            long start = System.currentTimeMillis();
            byte[] result = nativeExecJsOnAppWithResult(actionType, appName, params);
            long end = System.currentTimeMillis();
            Log.e(TAG, "DefaultWMLBridge:execJsOnAppWithResult time:" + (end - start));
            if (result != null) {
                resultBuffer[0] = result;
            }
            if (callback != null) {
                // Success means a non-null byte result. If the native call throws, the callback is
                // not invoked at all.
                callback.onFinished(result != null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultBuffer[0];
    }

    @Override
    public int destroyAppContext(String instanceId, BridgeCallback2 callback, int destroyMode) {
        long start = System.currentTimeMillis();
        int ret = nativeDestoryAppContext(instanceId, destroyMode);
        long end = System.currentTimeMillis();
        Log.e(TAG, "DefaultWMLBridge:destroyAppContext time:" + (end - start));
        if (callback != null) {
            // Callback success mirrors the native result.
            callback.onFinished(ret == WMLBridge.SUCCESS);
        }
        return 0;
    }

    @Override
    public void postMessage(String pageId, byte[] nameArray) {
        // Upcall from native code: the bytes are decoded as UTF-8 and posted through the manager
        // to its handler thread.
        WMLBridgeManager.getInstance().postMessage(pageId,
                new String(nameArray, Charset.forName("UTF-8")));
    }

    @Override
    public void dispatchMessage(String pageId, String name, byte[] data, String callback) {
        // The manager takes the message name first and the page id second, which is the reverse of
        // this method's parameter order.
        WMLBridgeManager.getInstance().dispatchMessage(name, pageId, new String(data, Charset.forName("UTF-8")), callback);
    }

    @Override
    public byte[] dispatchMessageSync(String pageId, String name, byte[] data) {
        // Runs synchronously on the calling native thread and returns the manager's UTF-8 reply,
        // or null.
        return WMLBridgeManager.getInstance().dispatchMessageSync(name, pageId, new String(data, Charset.forName("UTF-8")));
    }

    @Override
    public boolean canRunCurrentApp(String currentId) {
        return true;
    }

    @Override
    public boolean isBridgeInit() {
        Log.e(TAG, "isBridgeInit : " + sInit);
        return sInit;
    }

    /**
     * Forwards JS errors to the TrackService obtained from ServiceLocator; when none is registered
     * the report is only logged. The log line records the exception's length rather than its text.
     */
    public void reportJSException(int type, String pageName, String onErrorFunc, String exception, String thread) {
        Log.e(TAG, exception.length() + " reportJSException instanceId:" + pageName + "func: " + onErrorFunc + "exception: " + exception.length());
        TrackService trackService = ServiceLocator.getService(TrackService.class);
        if (trackService != null) {
            trackService.track(type,pageName,onErrorFunc,exception,thread);
        }
    }

    /**
     * Converts each entry with WMLJSObject(Object), so every value gets its type tag, and keeps
     * the entry key in key. Array order follows the map's iteration order. A null map yields null.
     */
    private WMLJSObject[] fromMapToWMLJSObjects(Map<String,Object> params) {
        if (null != params) {
            List<WMLJSObject> wmlJSObjectList = new ArrayList<>();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                WMLJSObject jsObject = new WMLJSObject(entry.getValue());
                jsObject.key = entry.getKey();
                wmlJSObjectList.add(jsObject);
            }
            return wmlJSObjectList.toArray(new WMLJSObject[wmlJSObjectList.size()]);
        } else {
            return null;
        }
    }

    /**
     * Builds <public Documents dir>/<package name>/windmill_jsc_crash/crash_dump.log and creates
     * the folder when it is missing. It returns an empty string when BasicGlobalHolder has no
     * context yet.
     */
    static String getCrashFilePath() {
        Context context = BasicGlobalHolder.getContext();
        if (context == null) {
            return "";
        }


        String crashFileFolder = Environment.getExternalStoragePublicDirectory
                (Environment.DIRECTORY_DOCUMENTS) + File.separator
                + context.getPackageName() + File.separator + "windmill_jsc_crash";

        File f = new File(crashFileFolder);
        if (!f.exists()) {
            f.mkdirs();
        }

        String path = crashFileFolder + File.separator + "crash_dump.log";
        return path;
    }
}
