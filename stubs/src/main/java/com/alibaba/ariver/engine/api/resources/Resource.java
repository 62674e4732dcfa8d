package com.alibaba.ariver.engine.api.resources;

import java.io.InputStream;
import java.util.Map;

// Stand-in for the mini-app kernel's Resource: one file of a package, by url, with its type and headers.
public interface Resource {
    String getUrl();

    InputStream getStream();

    boolean isLocal();

    byte[] getBytes();

    void setBytes(byte[] bytes);

    String getEncoding();

    String getMimeType();

    Map<String, String> getHeaders();

    void addHeader(String name, String value);

    ResourceSourceType getSourceType();

    void setSourceType(ResourceSourceType sourceType);
}
