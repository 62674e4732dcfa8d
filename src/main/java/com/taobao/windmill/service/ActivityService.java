/*
 * Contract the host implements for navigating between pages, opening URLs, handling Activity and
 * Fragment lifecycle events, reporting view events and setting titles. Only the method signatures
 * are fixed here; every behaviour comes from the implementation.
 */
package com.taobao.windmill.service;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * Activity管理服务
 */
public interface ActivityService {
  /**
   * 导航到指定页面
   */
  void navigate(String action, String url, String params, String sourceClass, String target);

  void onActivityCreated(Activity activity);

  void onActivityDestroyed(Activity activity);

  /**
   * related and extra are fastjson JSONObjects, while params stays a plain string as in navigate.
   */
  void navigateWithData(String url, String params, JSONObject related, JSONObject extra);

  void navigateForResult(String url, String params, int requestCode, String target);

  /**
   * 处理Fragment生命周期事件
   */
  void onFragmentEvent(Fragment fragment, Map<String, String> params);

  /**
   * 处理Activity生命周期事件
   */
  void onActivityEvent(Activity target, Map<String, String> params);

  /**
   * 判断Activity是否可见
   */
  boolean isActivityVisible(Activity activity);

  /**
   * 打开页面
   */
  void openPage(String url);

  /**
   * 打开页面，带参数
   */
  void openPageWithParams(String url, Map<String, String> params);

  /**
   * 上报视图事件
   */
  void reportViewEvent(View view, String action, String eventType, Map<String, String> params);

  /**
   * 设置Activity标题
   */
  void setTitle(Activity activity, String title);
}
