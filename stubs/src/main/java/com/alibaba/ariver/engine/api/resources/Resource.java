package com.alibaba.ariver.engine.api.resources;

// Stand-in for the mini-app kernel's Resource: one file of a package, by url.
public interface Resource {
    String getUrl();

    byte[] getBytes();
}
