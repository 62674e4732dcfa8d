package com.alibaba.ariver.permission.api.extension;

import com.alibaba.ariver.kernel.api.extension.Extension;

// Stand-in for the mini-app kernel's OfficialAppPoint: whether an app (or one of its plugins) is an official one.
public interface OfficialAppPoint extends Extension {
    boolean isOfficial(String appId);
}
