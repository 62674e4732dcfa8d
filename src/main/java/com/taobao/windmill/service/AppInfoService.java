/*
 * Host lookup of the mini-app's info as a JSONObject, plus integer configs by key.
 */
package com.taobao.windmill.service;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

/**
 * 获取小程序appInfo服务
 */
public interface AppInfoService {


  JSONObject getAppInfo(Context context);

  int getIntConfig(String key);
}
