/*
 * Runnable that calls exit on an App when run, holding it only weakly so it does nothing once the
 * App is gone or was null.
 */
package com.alibaba.triver.app;

import com.alibaba.ariver.app.api.App;

import java.lang.ref.WeakReference;

public class AppExitTask implements Runnable {

    private WeakReference<App> appRef = null;

    public AppExitTask(App app) {
        if (app != null) {
            appRef = new WeakReference<App>(app);
        }
    }

    @Override
    public void run() {
        if (null != appRef && null != appRef.get()) {
            appRef.get().exit();
        }
    }
}
