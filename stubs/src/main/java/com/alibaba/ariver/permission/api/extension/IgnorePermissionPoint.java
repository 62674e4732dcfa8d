package com.alibaba.ariver.permission.api.extension;

import com.alibaba.ariver.kernel.api.extension.Extension;

// Stand-in for the mini-app kernel's IgnorePermissionPoint: whether an accessor skips the app permission check.
public interface IgnorePermissionPoint extends Extension {
    boolean ignoreAppPermission(String accessor);
}
