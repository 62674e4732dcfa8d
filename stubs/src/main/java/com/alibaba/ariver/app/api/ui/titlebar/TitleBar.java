package com.alibaba.ariver.app.api.ui.titlebar;

import android.graphics.Bitmap;
import android.view.View;

import com.alibaba.ariver.app.api.Page;

// Stand-in for the mini-app kernel's TitleBar: a page's title bar.
public interface TitleBar {
    void attachPage(Page page);

    View getContent();

    void setTitle(String title, String subtitle, String icon, String authUrl, boolean tinyTitle);

    String getTitle();

    String getSubTitle();

    Bitmap getImgTitle();

    int getTitleColor();

    void setTitleColor(int color, boolean needResetFront, boolean needResetBackAndClose);

    void showTitleLoading(boolean show);

    void showBackButton(boolean show);

    void setTransparentTitle(String mode);

    String getTransparentTitle();

    void showOptionMenu(boolean show);

    void setDivider(View view);

    View getDivider();

    void onDestroy();
}
