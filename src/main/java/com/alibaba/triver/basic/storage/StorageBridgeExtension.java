/*
 * Serves the mini-app local storage bridge actions from Android SharedPreferences. Each per-app
 * action resolves a store name with getStorageName, opens the file "rv_local_storage_" plus that
 * name through openPreferences, validates its input, then reads or writes and answers through the
 * callback. setSharedData and getSharedData skip the name lookup and always use the one "global"
 * store. Every action is bound to the IO executor. Writes use commit, so a change is on disk
 * before the response is sent.
 */
package com.alibaba.triver.basic.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeResponse;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingCallback;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingNode;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingParam;
import com.alibaba.ariver.kernel.api.annotation.ActionFilter;
import com.alibaba.ariver.kernel.api.annotation.ThreadType;
import com.alibaba.ariver.kernel.api.extension.bridge.BridgeExtension;
import com.alibaba.ariver.kernel.api.security.Permission;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.remotedebug.utils.RemoteDebugStorageHelper;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.orange.TROrangeController;
import com.alibaba.triver.kit.api.utils.CommonUtils;
import com.alibaba.triver.kit.api.utils.TRiverUtils;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.Set;

public class StorageBridgeExtension implements BridgeExtension {

    /**
     * These messages mean "Key cannot be empty" and "data not found". The second one goes with
     * every code 11 failure, not only with absent keys.
     */
    private static final String EMPTY_KEY_MESSAGE = "Key不能为空";
    private static final String NOT_FOUND_MESSAGE = "未找到该数据";

    /**
     * This is 5 MiB in bytes. It is used only to report limitSize, where dividing by 1024 gives
     * 5120.
     */
    private static final long MAX_STORAGE_SIZE = 5 * 1024 * 1024L;

    /**
     * Stores one string under key in the caller's store. The checks run in this order: no context
     * gives error 11, an empty key gives error 2, and unusable data gives error 11.
     */
    @ActionFilter
    @ThreadType(ExecutorType.IO)
    public void setTinyLocalStorage(@BindingNode(Page.class) Page page,
                                    @BindingParam(name = {"key"}) String key,
                                    @BindingParam(name = {"data"}) Object data,
                                    @BindingCallback BridgeCallback callback,
                                    @BindingParam("__appxDomain")String domain) {
        // If this context is null, openPreferences returns null and the call fails with code 11.
        Context context = page.getApp().getAppContext().getContext().getApplicationContext();
        String dbName = getStorageName(domain, page.getApp());
        SharedPreferences sp = openPreferences(context, dbName);
        if (sp == null) {
            // 缓存失败
            callback.sendBridgeResponse(new BridgeResponse.Error(11, NOT_FOUND_MESSAGE));
            return;
        }
        if (TextUtils.isEmpty(key)) {
            callback.sendBridgeResponse(new BridgeResponse.Error(2, EMPTY_KEY_MESSAGE));
            return;
        }
        // Only String and JSONObject are accepted. A JSONObject is stored as its JSON text, so
        // {"a":1} is saved as that string. Any other type, such as a number or JSONArray, leaves
        // value null. An empty string is also rejected by the check below.
        String value = null;
        if (data instanceof String) {
            value = (String) data;
        } else if (data instanceof JSONObject) {
            value = ((JSONObject) data).toJSONString();
        }
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            // 缓存失败
            callback.sendBridgeResponse(new BridgeResponse.Error(11, NOT_FOUND_MESSAGE));
            return;
        }

        // commit is synchronous, which fits the IO executor this action runs on. The success reply
        // follows only after the write has returned.
        sp.edit().putString(key, value).commit();
        // 调试模式下同步存储数据到远程调试
        if (CommonUtils.isMiniAppDebug(page.getApp())) {
            RemoteDebugStorageHelper.syncStorage(page, sp.getAll());
        }
        callback.sendBridgeResponse(BridgeResponse.SUCCESS);
    }

    /**
     * Replies {"data": value}. An absent key also replies {"data": ""}. Since the set action
     * rejects empty values, an empty string always means nothing is stored under that key. An
     * empty key is reported here as error 11, while the set action uses code 2.
     */
    @ActionFilter
    @ThreadType(ExecutorType.IO)
    public void getTinyLocalStorage(@BindingNode(Page.class) Page page,
                                    @BindingParam(name = {"key"}) String key,
                                    @BindingCallback BridgeCallback callback,
                                    @BindingParam("__appxDomain")String domain) {
        // data: { data: 'xxx' }
        JSONObject result = new JSONObject();
        Context context = page.getApp().getAppContext().getContext().getApplicationContext();
        String dbName = getStorageName(domain, page.getApp());
        SharedPreferences sp = openPreferences(context, dbName);
        if (sp == null) {
            // 缓存失败
            callback.sendBridgeResponse(new BridgeResponse.Error(11, NOT_FOUND_MESSAGE));
            return;
        }
        if (TextUtils.isEmpty(key)) {
            // 缓存失败
            callback.sendBridgeResponse(new BridgeResponse.Error(11, NOT_FOUND_MESSAGE));
            return;
        }
        if (sp.contains(key)) {
            result.put("data", sp.getString(key, ""));
            callback.sendJSONResponse(result);
        } else {
            result.put("data", "");
            callback.sendJSONResponse(result);
        }
    }

    /**
     * Removing a key that is not present still reports success. The store name comes from the
     * bound App rather than from a Page.
     */
    @ActionFilter
    @ThreadType(ExecutorType.IO)
    public void removeTinyLocalStorage(@BindingNode(App.class) App app,
                                       @BindingParam(name = {"key"}) String key,
                                       @BindingCallback BridgeCallback callback,
                                       @BindingParam("__appxDomain")String domain) {
        Context context = app.getAppContext().getContext().getApplicationContext();
        String dbName = getStorageName(domain, app);
        SharedPreferences sp = openPreferences(context, dbName);
        if (sp == null) {
            // 缓存失败
            callback.sendBridgeResponse(new BridgeResponse.Error(11, NOT_FOUND_MESSAGE));
            return;
        }
        if (TextUtils.isEmpty(key)) {
            // 缓存失败
            callback.sendBridgeResponse(new BridgeResponse.Error(11, NOT_FOUND_MESSAGE));
            return;
        }
        sp.edit().remove(key).commit();
        callback.sendBridgeResponse(BridgeResponse.SUCCESS);
    }

    /**
     * Deletes every key in the resolved store. With isolation on, a plugin caller clears only its
     * own store, and a host-app call leaves the plugin stores alone.
     */
    @ActionFilter
    @ThreadType(ExecutorType.IO)
    public void clearTinyLocalStorage(@BindingNode(App.class) App app,
                                      @BindingCallback BridgeCallback callback,
                                      @BindingParam("__appxDomain")String domain) {
        Context context = app.getAppContext().getContext().getApplicationContext();
        String dbName = getStorageName(domain, app);
        SharedPreferences sp = openPreferences(context, dbName);
        if (sp == null) {
            // 缓存失败
            callback.sendBridgeResponse(new BridgeResponse.Error(11, NOT_FOUND_MESSAGE));
            return;
        }
        sp.edit().clear().commit();
        callback.sendBridgeResponse(BridgeResponse.SUCCESS);
    }

    /**
     * Replies with keys, currentSize and limitSize. Error 1 is sent only when openPreferences
     * returns null, which means there was no context.
     */
    @ActionFilter
    @ThreadType(ExecutorType.IO)
    public void getTinyLocalStorageInfo(@BindingNode(App.class) App app,
                                        @BindingCallback BridgeCallback callback,
                                        @BindingParam("__appxDomain")String domain) {
        Context context = app.getAppContext().getContext().getApplicationContext();
        String dbName = getStorageName(domain, app);
        JSONObject data = getStorageInfo(context, dbName);
        if (data != null) {
            callback.sendJSONResponse(data);
        } else {
            callback.sendBridgeResponse(new BridgeResponse.Error(1, "get sharedPreferences info error."));
        }
    }

    /**
     * Each store is an app-private preferences file named "rv_local_storage_" plus the given name.
     * A null context returns null, and every caller turns that into an error reply.
     */
    @Nullable
    private static SharedPreferences openPreferences(Context context, String app) {
        if (context != null) {
            return context.getSharedPreferences("rv_local_storage_" + app, Context.MODE_PRIVATE);
        } else {
            return null;
        }
    }

    /**
     * Sums the UTF-8 byte lengths of all keys and values and converts the total to KB. For
     * example, key "a" with value "hello" is 6 bytes, so currentSize is 6/1024.0, about 0.00586.
     * Each value is cast to String, matching the string-only writes in this class. An encoding
     * failure is logged and that entry adds nothing.
     */
    @Nullable
    private static JSONObject getStorageInfo(Context context, String app) {
        SharedPreferences sp = openPreferences(context, app);
        if (sp != null) {
            JSONObject data = new JSONObject();
            int totalByte = 0;
            Map<String, ?> map = sp.getAll();
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                try {
                    totalByte += ((String) entry.getValue()).getBytes("utf-8").length;
                    totalByte += (entry.getKey()).getBytes("utf-8").length;
                } catch (UnsupportedEncodingException e) {
                    RVLogger.w(Log.getStackTraceString(e));
                }
            }
            data.put("keys", map.keySet());
            data.put("currentSize", totalByte / 1024.0);
            data.put("limitSize", MAX_STORAGE_SIZE / 1024);
            return data;
        } else {
            return null;
        }
    }

    /**
     * With the remote switch off, plugins and the host app share the store named by the app id.
     * With it on, a plugin caller gets the app id plus "_plugin_" plus the domain. For example,
     * app id 123 and domain abc give 123_plugin_abc, which is the file
     * rv_local_storage_123_plugin_abc.
     */
    private String getStorageName(String domain, App app) {
        // 开关关闭时不做插件存储隔离
        boolean enable = TROrangeController.enablePluginAppStorageIsolation();
        if (!enable) {
            return app.getAppId();
        }
        String dbName = "";
        // 插件调用该接口时使用独立存储
        if (TRiverUtils.isPluginInvokeThisApi(domain)) {
            dbName = app.getAppId() + "_plugin_" + domain;
        } else {
            dbName = app.getAppId();
        }
        return dbName;
    }

    /**
     * Writes each entry of data into the "global" store. That store is not keyed by app id, so
     * getSharedData returns it to any app. Keys and values are converted with toString, and each
     * entry is committed separately. If a later entry has an empty key (error 2) or an empty value
     * (error 11), the earlier entries stay saved.
     */
    @ActionFilter
    @ThreadType(ExecutorType.IO)
    public void setSharedData(@BindingNode(Page.class) Page page,
                              @BindingParam(name = {"data"}) JSONObject data,
                              @BindingCallback BridgeCallback callback) {
        Context context = page.getApp().getAppContext().getContext().getApplicationContext();
        SharedPreferences sp = openPreferences(context, "global");
        if (sp == null) {
            // 缓存失败
            callback.sendBridgeResponse(new BridgeResponse.Error(11, NOT_FOUND_MESSAGE));
            return;
        }
        Set<Map.Entry<String, Object>> entries = data.entrySet();
        for (Map.Entry<String, Object> entry : entries) {
            String key = entry.getKey().toString();
            String value = entry.getValue().toString();
            if (TextUtils.isEmpty(key)) {
                callback.sendBridgeResponse(new BridgeResponse.Error(2, EMPTY_KEY_MESSAGE));
                return;
            }
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                // 缓存失败
                callback.sendBridgeResponse(new BridgeResponse.Error(11, NOT_FOUND_MESSAGE));
                return;
            }
            sp.edit().putString(key, value).commit();
        }
        callback.sendBridgeResponse(BridgeResponse.SUCCESS);
    }

    /**
     * Replies {"data": {...}} holding only the requested keys that exist in the global store.
     * Empty or unknown keys are skipped without an error, so an empty keys array gives {"data":
     * {}}.
     */
    @ActionFilter
    @ThreadType(ExecutorType.IO)
    public void getSharedData(@BindingNode(Page.class) Page page,
                              @BindingParam(name = {"keys"}) JSONArray dataArray,
                              @BindingCallback BridgeCallback callback) {
        JSONObject resultData = new JSONObject();
        JSONObject data = new JSONObject();
        // data is nested here while still empty. The later puts appear in resultData because both
        // refer to the same object.
        resultData.put("data", data);
        Context context = page.getApp().getAppContext().getContext().getApplicationContext();
        SharedPreferences sp = openPreferences(context, "global");
        if (sp == null) {
            // 缓存失败
            callback.sendBridgeResponse(new BridgeResponse.Error(11, NOT_FOUND_MESSAGE));
            return;
        }
        for (int i = 0; i < dataArray.size(); i++) {
            String key = dataArray.getString(i);
            if (!TextUtils.isEmpty(key) && sp.contains(key)) {
                data.put(key, sp.getString(key, ""));
            }
        }
        callback.sendJSONResponse(resultData);
    }

    /**
     * None of the lifecycle hooks keep any state, and permit returns null.
     */
    @Override
    public void onInitialized() {

    }

    @Override
    public void onFinalized() {

    }

    @Override
    public Permission permit() {
        return null;
    }
}
