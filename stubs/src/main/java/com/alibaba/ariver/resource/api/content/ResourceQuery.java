package com.alibaba.ariver.resource.api.content;

// Stand-in for the mini-app kernel's ResourceQuery: a look-up of one resource of a package by its url.
public class ResourceQuery {
    private final String url;

    /** The url looked up; a caller may rewrite it (e.g. prefix a host). */
    public String pureUrl;
    private boolean needAutoCompleteHost;
    private boolean canUseFallback;

    public ResourceQuery(String url) {
        this.url = url;
        this.pureUrl = url;
    }

    public static ResourceQuery asUrl(String url) {
        return new ResourceQuery(url);
    }

    public boolean isNeedAutoCompleteHost() {
        return needAutoCompleteHost;
    }

    public ResourceQuery setNeedAutoCompleteHost() {
        return setNeedAutoCompleteHost(true);
    }

    public ResourceQuery setCanUseFallback(boolean canUseFallback) {
        this.canUseFallback = canUseFallback;
        return this;
    }

    public ResourceQuery setNeedAutoCompleteHost(boolean needAutoCompleteHost) {
        this.needAutoCompleteHost = needAutoCompleteHost;
        return this;
    }

    public String getUrl() {
        return url;
    }
}
