/*
 * Loading screen contract: refresh for an app id and expose the view.
 */
package com.alibaba.triver.kit.api.widget;

import android.view.View;

public interface ILoadingView {

    void update(String appId);

    View getContentView();
}
