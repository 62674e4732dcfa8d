package com.alibaba.ariver.engine.api.bridge.model;

// Stand-in for the mini-app kernel's LoadParams: what a render loads.
public class LoadParams {
    public String url;
    public boolean forceLoad;
}
