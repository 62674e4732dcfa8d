package com.alibaba.ariver.kernel.api.remote.internal;

import com.alibaba.ariver.kernel.api.remote.RemoteControlManagement;
import com.alibaba.ariver.kernel.api.remote.RemoteController;

// Stand-in for the mini-app kernel's DefaultRemoteController. Everything runs in one process here, so nothing is
// forwarded; it only holds the management it is given.
public class DefaultRemoteController implements RemoteController {
    private RemoteControlManagement management;

    @Override
    public void setRemoteControlManagement(RemoteControlManagement management) {
        this.management = management;
    }
}
