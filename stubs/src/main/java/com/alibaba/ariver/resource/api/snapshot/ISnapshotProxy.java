package com.alibaba.ariver.resource.api.snapshot;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.kernel.common.Proxiable;

// Stand-in for the mini-app kernel's ISnapshotProxy: the first-page snapshot of an app.
public interface ISnapshotProxy extends Proxiable {
    String getSnapshotExtDir(App app);

    void snapshotHit(App app);

    boolean isSnapshotEnable(App app);

    boolean isSnapshotFileExist(App app);
}
