/*
 * Serializable base whose page lifecycle hooks (destroy, page hide, activity result) do nothing
 * until overridden.
 */
package com.taobao.windmill.module.base;

import android.content.Intent;

import java.io.Serializable;

/**
 * 跟页面相关的生命周期相关
 */
public class JSBridge implements Serializable {

  public void onDestroy() {

  }

  public void onPageHide() {

  }

  public void onActivityResult(int requestCode, int resultCode, Intent data) {

  }
}
