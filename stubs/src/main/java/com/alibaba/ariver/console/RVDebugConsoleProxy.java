package com.alibaba.ariver.console;

import android.app.Activity;

import com.alibaba.ariver.kernel.common.Proxiable;

// Stand-in for the mini-app kernel's debug console proxy: where the console keeps its state and how it shows.
public interface RVDebugConsoleProxy extends Proxiable {
    void setToggleButtonVisible(String storageName, boolean toggleButtonVisible);

    boolean getToggleButtonVisible(String storageName);

    int getDebugConsoleViewHeight(Activity activity);

    void initConsoleView(Activity activity, long startToken, a_2 listener);

    int getConsoleToggleButtonColor(Activity activity);
}
