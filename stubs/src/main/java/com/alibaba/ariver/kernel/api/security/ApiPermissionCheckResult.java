package com.alibaba.ariver.kernel.api.security;

// Stand-in for the mini-app kernel's ApiPermissionCheckResult: the outcome of a permission check.
public enum ApiPermissionCheckResult {
    ALLOW,
    IGNORE,
    DENY,
    DENY_N22101,
    DENY_N22103,
    DENY_N22104;

    public boolean isSuccess() {
        return this == ALLOW || this == IGNORE;
    }
}
