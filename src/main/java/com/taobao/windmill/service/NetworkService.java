/*
 * Request contract whose results come back through NetworkCallback: onStart, onResponse with
 * status and headers, onData with a string and bytes, and onError with an int code.
 */
package com.taobao.windmill.service;

import java.util.List;
import java.util.Map;

/**
 * 网络请求服务
 */
public interface NetworkService {
  void request(String url, Map<String, String> params, NetworkCallback callback);

  /**
   * 网络请求回调
   */
  interface NetworkCallback {
    public void onStart();

    public void onResponse(int status, Map<String, List<String>> headers);

    public void onError(int error);

    public void onData(String s, byte[] bytes);
  }
}
