package com.alibaba.ariver.resource.api;

// Stand-in for the mini-app kernel's PackageInstallCallback: whether an app package is installed, and where.
public interface PackageInstallCallback {
    void onResult(boolean success, String installPath);
}
