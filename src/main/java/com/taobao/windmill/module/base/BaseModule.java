/*
 * Base for modules that answer a caller. A module is built around a target and configured by
 * chained setters (context, callback id, params, listener). It reports its outcome through
 * success, fail or finish, each of which builds a map with a status text and hands it to the
 * subclass's dispatchSuccess. Events go to the ModuleCallback listener.
 */
package com.taobao.windmill.module.base;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseModule<T> {

  private T target;
  protected String callbackId;
  protected Map<String, String> params;
  private ModuleCallback listener;
  /**
   * Null until success or finish runs, then holds the most recent outcome.
   */
  @Nullable private Status status = null;
  /**
   * Held weakly so the module does not keep the Context alive; getContext returns null if it was
   * never set or has been collected.
   */
  protected WeakReference<Context> contextRef;

  public Map<String, Object> result;

  public BaseModule(T target) {
    this.target = target;
  }

  public BaseModule setContext(Context context) {
    this.contextRef = new WeakReference<>(context);
    return this;
  }

  public BaseModule setCallbackId(String callbackId) {
    this.callbackId = callbackId;
    return this;
  }

  public BaseModule putParam(String key, String value) {
    // Created on first use, so params stays null until a param is put.
    if (params == null) {
      params = new HashMap<String, String>();
    }
    params.put(key, value);
    return this;
  }

  public BaseModule setListener(ModuleCallback callback) {
    this.listener = callback;
    return this;
  }

  public T getTarget() {
    return this.target;
  }

  @Nullable public Context getContext() {
    return contextRef == null ? null : contextRef.get();
  }

  public String getCallbackId() {
    return callbackId;
  }

  /**
   * 成功返回, data数据可与status、errCode同级
   *
   * @param data 为Map时，data的{"status",xxx} Object data为其他时返回{"status",xxx,"data",xxx}
   */
  public void success(Object data) {
    this.status = Status.SUCCESS;
    // A Map argument is changed in place by adding status, and that same map is dispatched; any
    // other value, null included, is wrapped. Example: success("ok") dispatches {status: SUCCESS,
    // data: ok}.
    if (data instanceof Map) {
      ((Map<String, Object>) data).put("status", Status.SUCCESS
          .statusText());
      this.dispatchSuccess((Map<String, Object>) data);
    } else {
      Map<String, Object> map = new HashMap<>();
      map.put("status", Status.SUCCESS.statusText());
      map.put("data", data);
      this.dispatchSuccess(map);
    }

  }

  /**
   * 失败返回, data数据可与status、errCode同级
   *
   * @param data 为Map时，data的{"status",xxx} Object data为其他时返回{"status",xxx,"data",xxx}
   */
  public void fail(Object data) {
    finish(Status.FAILED, data);
  }

  /**
   * 根据status返回对应码
   */
  public void finish(Status status) {
    // Passes an empty map, so the dispatched result holds only the status text.
    finish(status, new HashMap());
  }

  /**
   * data数据可与status、errcode同级
   *
   * @param data 为Map时，data的{"status",xxx} Object data为其他时返回{"status",xxx,"data",xxx}
   */
  public void finish(Status status, Object data) {
    this.status = status;
    if (data instanceof Map) {
      ((Map<String, Object>) data).put("status", status.statusText());
      // Failure statuses also go through dispatchSuccess; only the status entry tells them apart.
      this.dispatchSuccess((Map<String, Object>) data);
    } else {
      Map<String, Object> map = new HashMap<>();
      map.put("status", status.statusText());
      map.put("data", data);
      this.dispatchSuccess(map);
    }
  }

  public void fireEvent(String eventName, Map<String, Object> data) {
    if (listener != null) {
      // The name globalEvetName is routed to onGlobalEvent instead of onEvent; with no listener,
      // events are dropped.
      if ("globalEvetName".equals(eventName)) {
        listener.onGlobalEvent(eventName, data);
        return;
      }
      listener.onEvent(eventName, data);
    }
  }

  public void fireGlobalEvent(String eventName, Map<String, Object> data) {
    if (listener != null) {
      listener.onGlobalEvent(eventName, data);
    }
  }

  protected abstract void dispatchSuccess(Map<String, Object> data);

  protected abstract void dispatchFailure(Map<String, Object> data);

  @Nullable @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP) public Status getStatus() {
    return status;
  }

  public interface ModuleCallback {
    void onGlobalEvent(String eventName, Map<String, Object> data);

    void onEvent(String eventName, Map<String, Object> data);
  }

}
