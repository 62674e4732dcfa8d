/*
 * Holds one package shipped with the host: its app id, its version and a getter that opens its
 * contents. The stream is opened only when getInputStream is called, not when the object is built.
 * Without a getter, getInputStream gives null.
 */
package com.alibaba.triver.resource;

import java.io.InputStream;

/**
 * A package shipped with the host app: the app, its version and how to open the package.
 */
public class PresetPackage {
    private final String appId;
    private final String version;
    private final InputStreamGetter inputStreamGetter;

    public PresetPackage(String appId, String version, InputStreamGetter inputStreamGetter) {
        this.appId = appId;
        this.version = version;
        this.inputStreamGetter = inputStreamGetter;
    }

    public String getAppId() {
        return appId;
    }

    public String getVersion() {
        return version;
    }

    public InputStream getInputStream() {
        return inputStreamGetter == null ? null : inputStreamGetter.onGetInputStream();
    }
}
