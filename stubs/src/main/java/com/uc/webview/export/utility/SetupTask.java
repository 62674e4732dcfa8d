package com.uc.webview.export.utility;

import com.uc.webview.export.internal.setup.BaseSetupTask;
import com.uc.webview.export.internal.setup.UCMRunningInfo;

// Stand-in for the UC core's setup task: the core is Android's web view, always ready, so start()
// tells "success" at once; no UC core package is ever loaded.
public class SetupTask extends BaseSetupTask<SetupTask, SetupTask> {

    public static UCMRunningInfo getTotalLoadedUCM() {
        return null;
    }

    public SetupTask setAsDefault() {
        return this;
    }

    @Override
    public void run() {
        callback("success");
    }
}
