package com.alibaba.ariver.kernel.api.remote;

// Stand-in for the mini-app kernel's RemoteController: forwards remote extension calls, as its management decides.
public interface RemoteController {
    void setRemoteControlManagement(RemoteControlManagement management);
}
