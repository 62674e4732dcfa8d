/*
 * Gives mini-program plugins a key-value store backed by SharedPreferences, with one private file
 * per plugin domain. Each API first checks through validatePluginName that a plugin made the call,
 * then opens that plugin's file via getPreferences on the application context. It replies through
 * the callback with success, JSON data or a coded error. Code 2 means a non-plugin call or an
 * empty key on set, 11 means a missing context, key or value, and 1 means size info could not be
 * built.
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
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.utils.TRiverUtils;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class PluginStorageBridgeExtension implements BridgeExtension {

    private static final String EMPTY_KEY_MESSAGE = "Key不能为空";
    private static final String NOT_FOUND_MESSAGE = "未找到该数据";
    private static final String NON_PLUGIN_MESSAGE = "不支持非插件调用";
    /**
     * Reported by getPluginStorageInfo as limitSize, in kilobytes: 5 * 1024 * 1024 / 1024 = 5120.
     */
    private static final long STORAGE_LIMIT_BYTES = 5 * 1024 * 1024;

    /**
     * Stores data under key in the calling plugin's file. The checks run in the order plugin,
     * file, key, value, and the first one that fails decides the error sent.
     */
    @ActionFilter
    @ThreadType(ExecutorType.IO)
    public void setPluginStorage(@BindingNode(Page.class) Page page, @BindingParam(name = "key") String key,
            @BindingParam(name = "data") Object data, @BindingCallback BridgeCallback callback, @BindingParam("__appxDomain") String domain) {
        Context context = page.getApp().getAppContext().getContext().getApplicationContext();
        String pluginName = validatePluginName(domain);
        if (pluginName == null) {
            callback.sendBridgeResponse(new BridgeResponse.Error(2, NON_PLUGIN_MESSAGE));
            return;
        }
        SharedPreferences preferences = getPreferences(context, pluginName);
        if (preferences == null) {
            callback.sendBridgeResponse(new BridgeResponse.Error(11, NOT_FOUND_MESSAGE));
            return;
        }
        if (TextUtils.isEmpty(key)) {
            callback.sendBridgeResponse(new BridgeResponse.Error(2, EMPTY_KEY_MESSAGE));
            return;
        }
        String dataString;
        // Strings are stored as they are and JSONObjects as their JSON text. Any other type, such
        // as a number, boolean or array, becomes null and is rejected with code 11, as is an empty
        // string.
        if (data instanceof String) {
            dataString = (String) data;
        } else if (data instanceof JSONObject){
            dataString = ((JSONObject) data).toJSONString();
        } else {
            dataString = null;
        }
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(dataString)) {
            callback.sendBridgeResponse(new BridgeResponse.Error(11, NOT_FOUND_MESSAGE));
        } else {
            // apply() commits in memory and writes to disk in the background, so success is sent
            // before the file is saved.
            preferences.edit().putString(key, dataString).apply();
            callback.sendBridgeResponse(BridgeResponse.SUCCESS);
        }
    }

    /**
     * Reads one key from the plugin's file and answers with {data: value}.
     */
    @ActionFilter
    @ThreadType(ExecutorType.IO)
    public void getPluginStorage(@BindingNode(Page.class) Page page, @BindingParam(name = "key") String key,
            @BindingCallback BridgeCallback callback, @BindingParam("__appxDomain") String domain) {
        JSONObject data = new JSONObject();
        Context context = page.getApp().getAppContext().getContext().getApplicationContext();
        String pluginName = validatePluginName(domain);
        if (pluginName == null) {
            callback.sendBridgeResponse(new BridgeResponse.Error(2, NON_PLUGIN_MESSAGE));
            return;
        }
        SharedPreferences preferences = getPreferences(context, pluginName);
        if (preferences == null) {
            callback.sendBridgeResponse(new BridgeResponse.Error(11, NOT_FOUND_MESSAGE));
            return;
        }
        if (!TextUtils.isEmpty(key)) {
            // A missing key answers data as an empty string rather than an error. setPluginStorage
            // refuses empty values, so for entries written through this extension an empty string
            // means the key is absent.
            if (preferences.contains(key)) {
                data.put("data", preferences.getString(key, ""));
                callback.sendJSONResponse(data);
            } else {
                data.put("data", "");
                callback.sendJSONResponse(data);
            }
        } else {
            callback.sendBridgeResponse(new BridgeResponse.Error(11, NOT_FOUND_MESSAGE));
        }
    }

    /**
     * Removing a key that does not exist still reports success; only an empty key is refused.
     */
    @ActionFilter
    @ThreadType(ExecutorType.IO)
    public void removePluginStorage(@BindingNode(App.class) App app, @BindingParam(name = "key") String key,
            @BindingCallback BridgeCallback callback, @BindingParam("__appxDomain") String domain) {
        Context context = app.getAppContext().getContext().getApplicationContext();
        String pluginName = validatePluginName(domain);
        if (pluginName == null) {
            callback.sendBridgeResponse(new BridgeResponse.Error(2, NON_PLUGIN_MESSAGE));
            return;
        }
        SharedPreferences preferences = getPreferences(context, pluginName);
        if (preferences == null) {
            callback.sendBridgeResponse(new BridgeResponse.Error(11, NOT_FOUND_MESSAGE));
            return;
        }
        if (!TextUtils.isEmpty(key)) {
            preferences.edit().remove(key).apply();
            callback.sendBridgeResponse(BridgeResponse.SUCCESS);
        } else {
            callback.sendBridgeResponse(new BridgeResponse.Error(11, NOT_FOUND_MESSAGE));
        }
    }

    @ActionFilter
    @ThreadType(ExecutorType.IO)
    public void clearPluginStorage(@BindingNode(App.class) App app, @BindingCallback BridgeCallback callback, @BindingParam("__appxDomain") String domain) {
        Context context = app.getAppContext().getContext().getApplicationContext();
        String pluginName = validatePluginName(domain);
        if (pluginName == null) {
            callback.sendBridgeResponse(new BridgeResponse.Error(2, NON_PLUGIN_MESSAGE));
            return;
        }
        SharedPreferences preferences = getPreferences(context, pluginName);
        // clear() empties only this plugin's file and leaves other plugins' files untouched.
        if (preferences != null) {
            preferences.edit().clear().apply();
            callback.sendBridgeResponse(BridgeResponse.SUCCESS);
        } else {
            callback.sendBridgeResponse(new BridgeResponse.Error(11, NOT_FOUND_MESSAGE));
        }
    }

    /**
     * Builds usage info for the plugin's file. getStorageInfo returns null only when no context is
     * available, and that case is reported as code 1.
     */
    @ActionFilter
    @ThreadType(ExecutorType.IO)
    public void getPluginStorageInfo(@BindingNode(App.class) App app, @BindingCallback BridgeCallback callback, @BindingParam("__appxDomain") String domain) {
        Context context = app.getAppContext().getContext().getApplicationContext();
        String pluginName = validatePluginName(domain);
        if (pluginName == null) {
            callback.sendBridgeResponse(new BridgeResponse.Error(2, NON_PLUGIN_MESSAGE));
            return;
        }
        JSONObject jsonObject = getStorageInfo(context, pluginName);
        if (jsonObject != null) {
            callback.sendJSONResponse(jsonObject);
        } else {
            BridgeResponse.Error errorResult = new BridgeResponse.Error(1, "get sharedPreferences info error.");
            callback.sendBridgeResponse(errorResult);
        }
    }

    @Nullable
    private static SharedPreferences getPreferences(Context context, String pluginName) {
        if (context != null) {
            // The file name is the fixed prefix plus the domain and carries no app id, so the same
            // domain reaches the same file from any app in the process.
            return context.getSharedPreferences("rv_local_storage_plugin_space_" + pluginName, Context.MODE_PRIVATE);
        }
        return null;
    }

    /**
     * Sums the UTF-8 byte length of each entry's value and key. For example, key "ab" with value
     * "héllo" adds 2 + 6 = 8 bytes, which is reported as 8 / 1024 = 0.0078125 KB, together with
     * all keys.
     */
    @Nullable
    private static JSONObject getStorageInfo(Context context, String pluginName) {
        SharedPreferences preferences = getPreferences(context, pluginName); //本地存储的实现基于SharedPreferences
        if (preferences != null) {
            JSONObject jsonObject = new JSONObject();
            Map<String, ?> storageMap = preferences.getAll();
            double currentSize = 0;
            for (Map.Entry<String, ?> entry : storageMap.entrySet()) {
                int pairSize = 0;
                // If encoding throws, that entry keeps only the bytes measured before the failure,
                // and the loop goes on to the next entry.
                try {
                    pairSize += ((String) entry.getValue()).getBytes("utf-8").length; //value的大小
                    pairSize += ((String) entry.getKey()).getBytes("utf-8").length; //key的大小
                } catch (UnsupportedEncodingException e) {
                    RVLogger.w(Log.getStackTraceString(e));
                }
                currentSize += pairSize;
            }
            jsonObject.put("keys", storageMap.keySet());
            jsonObject.put("currentSize", currentSize / 1024.0); //大小单位为kb
            // This is integer division of a long, so 5242880 / 1024 gives exactly 5120, while
            // currentSize is a double and keeps fractional kilobytes.
            jsonObject.put("limitSize", STORAGE_LIMIT_BYTES / 1024);  //大小单位为kb
            return jsonObject;
        } else {
            return null;
        }
    }

    // Returns the domain only when the call comes from a plugin, otherwise null
    private String validatePluginName(String domain) {
        if(TRiverUtils.isPluginInvokeThisApi(domain)) {
            return domain;
        }
        return null;
    }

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
