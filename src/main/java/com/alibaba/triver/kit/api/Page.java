/*
 * Kit code uses this interface in place of a concrete page class. It declares queries and actions
 * only and carries no behavior of its own, so every implementation decides how each call is
 * answered.
 */
package com.alibaba.triver.kit.api;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.alibaba.triver.kit.api.model.WindowInfoModel;

/**
 * What the kit's title bars, actions and proxies ask of a mini-app page.
 */
public interface Page {

    TinyApp getApp();

    WindowInfoModel getWindowInfo();

    boolean isHomePage();

    boolean canGoback();

    boolean isStartPage();

    void reload();

    void applyTransparentTitle(boolean herasble);

    boolean isFirstTab();

    String getPagePath();

    int getIndex();

    Bundle getStartParams();

    void scrollToTop();

    Bundle getSceneParams();

    Bitmap captureView();

    boolean isTabPage();
}
