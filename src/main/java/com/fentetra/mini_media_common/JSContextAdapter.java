/*
 * Routes a native method's result back to JavaScript through one of two channels: a BridgeCallback
 * (the Ariver path) or a JSInvokeContext. Each constructor fills only one channel. The success and
 * failed overloads convert their input to a JSONObject and send it through whichever channel is
 * present, and do nothing when neither is set. The context and activity are kept for callers that
 * need them.
 */
package com.fentetra.mini_media_common;

import android.app.Activity;
import android.content.Context;

import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.fastjson.JSONObject;
import com.taobao.windmill.module.base.Status;
import com.taobao.windmill.module.base.JSInvokeContext;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class JSContextAdapter {

    private BridgeCallback bridgeCallback;
    private JSInvokeContext jsInvokeContext;
    private Context context;
    private Activity activity;

    /**
     * True only when the BridgeCallback field is non-null, so an adapter built from a null
     * callback reports false and drops every result.
     */
    public boolean isAriverMode(){
        return null != bridgeCallback;
    }

    public JSContextAdapter(BridgeCallback callback, Activity activity, Context context){
        this.activity = activity;
        this.context = context;
        this.bridgeCallback = callback;
    }

    public JSContextAdapter(BridgeCallback callback, Activity activity){
        this.activity = activity;
        this.context = activity;
        this.bridgeCallback = callback;
    }

    /**
     * The invoke context's Context must be an Activity, or this cast throws ClassCastException.
     */
    public JSContextAdapter(JSInvokeContext invokeContext){
        jsInvokeContext = invokeContext;
        activity = (Activity) invokeContext.getContext();
        this.context = invokeContext.getContext();
    }

    @Nullable
    public Context getContext(){
        return context;
    }

    @Nullable
    public Activity getActivity(){
        return activity;
    }

    public void success(JSONObject data){
        if(null != jsInvokeContext){
            jsInvokeContext.success(data);
        } else if(null != bridgeCallback){
            // The bridge path writes the success marker into the caller's own JSONObject, so the
            // passed object is changed in place.
            bridgeCallback.sendJSONResponse(getSuccessJsonObject(data));
        }
    }

    public void success(){
        success(new JSONObject());
    }

    public void success(Map<String, Object> data){
        success(new JSONObject(data));
    }

    public void failed(){
        failed(new HashMap<>());
    }

    public void failed(Map<String, Object> data){
        if(null != jsInvokeContext){
            jsInvokeContext.failed(data);
        } else if(null != bridgeCallback){
            bridgeCallback.sendJSONResponse(getFailedJsonObject(new JSONObject(data)));
        }
    }

    public void failed(Status status, JSONObject data){
        if(null != jsInvokeContext){
            jsInvokeContext.failed(status, data);
        } else if(null != bridgeCallback){
            // The Status is not forwarded on the bridge path; the response carries only the data
            // plus error 1.
            bridgeCallback.sendJSONResponse(getFailedJsonObject(data));
        }
    }

    public void failed(Status status, Map<String, Object> data){
        // A null map becomes an empty JSONObject, so the failure is still sent with no payload
        // fields.
        if(null == data){
            failed(status, new JSONObject());
        } else {
            failed(status, new JSONObject(data));
        }
    }

    private JSONObject getSuccessJsonObject(JSONObject data){
        // The flag is the string "true", not a boolean.
        data.put("success", "true");
        return data;
    }

    private JSONObject getFailedJsonObject(JSONObject data){
        data.put("error", 1);
        return data;
    }

}
