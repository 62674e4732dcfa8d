/*
 * Turns the outcome of one bridge call into a result map and hands it to the listener given at
 * construction. The success method and both failed overloads end in finish, and they differ only
 * in the status they pass.
 */
package com.taobao.windmill.module.base;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * The context of one JSBridge call: the page's context and where the result goes. A result is a
 * map with a "status" entry (the Status text); a map given as data is sent with that entry added,
 * any other data under "data".
 */
public class JSInvokeContext {

    /** Receives the result of the call. */
    public interface ResultListener {
        void onResult(Map<String, Object> result);
    }

    /**
     * Held weakly, so a pending call does not keep the page alive; getContext returns null once
     * the context has been collected.
     */
    private final WeakReference<Context> contextRef;
    private final ResultListener listener;

    public JSInvokeContext(Context context, ResultListener listener) {
        this.contextRef = new WeakReference<Context>(context);
        this.listener = listener;
    }

    public Context getContext() {
        return contextRef.get();
    }

    public void success(Object data) {
        finish(Status.SUCCESS, data);
    }

    public void failed(Object data) {
        finish(Status.FAILED, data);
    }

    public void failed(Status status, Object data) {
        finish(status, data);
    }

    private void finish(Status status, Object data) {
        Map<String, Object> result;
        if (data instanceof Map) {
            // The caller's own map is changed in place and passed on, so any "status" key it
            // already had is overwritten.
            result = (Map<String, Object>) data;
        } else {
            // For example, success("ok") yields {data=ok, status=<success text>}, and null data
            // yields a map whose "data" entry is null.
            result = new HashMap<String, Object>();
            result.put("data", data);
        }
        result.put("status", status.statusText());
        // Without a listener the result is built and then dropped.
        if (listener != null) {
            listener.onResult(result);
        }
    }
}
