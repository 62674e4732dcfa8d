package com.alibaba.ariver.resource.api.snapshot;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.model.AppConfigModel;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.UrlUtils;

// Stand-in for the mini-app kernel's RVSnapshotUtils: whether an app uses the first-page snapshot, and its home page.
public class RVSnapshotUtils {
    public static boolean isSnapshotEnabled(App app) {
        ISnapshotProxy proxy = RVProxy.get(ISnapshotProxy.class, true);
        return app != null && proxy != null && proxy.isSnapshotEnable(app);
    }

    /** Whether url's hash is the first page of the app's config. */
    public static boolean isHomePage(App app, String url) {
        AppConfigModel config = app != null ? app.getData(AppConfigModel.class) : null;
        return config != null && config.getPages() != null && !config.getPages().isEmpty()
                && config.getPages().get(0).equals(UrlUtils.getHash(url));
    }
}
