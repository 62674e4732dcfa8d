package com.alibaba.ariver.permission.api.extension;

import com.alibaba.ariver.kernel.api.extension.Extension;

// Stand-in for the kernel's extension point that shows a system-permission guide.
public interface PermissionGuildePoint extends Extension {
    /** Whether a guide was shown for the permission type and business. */
    boolean startPermissionGuide(String authType, String bizType);
}
