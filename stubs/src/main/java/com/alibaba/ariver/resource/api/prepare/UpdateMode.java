package com.alibaba.ariver.resource.api.prepare;

// Stand-in for the mini-app kernel's UpdateMode: whether the app info is fetched before the start (SYNC_FORCE) or after it (ASYNC).
public enum UpdateMode {
    SYNC_FORCE,
    SYNC_TRY,
    ASYNC
}
