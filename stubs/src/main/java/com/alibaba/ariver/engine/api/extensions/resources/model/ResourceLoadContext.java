package com.alibaba.ariver.engine.api.extensions.resources.model;

// Stand-in for the mini-app kernel's ResourceLoadContext: the url of a resource a page asks for.
public class ResourceLoadContext {
    public String originUrl;
    /** Whether the online copy of the url may stand in when the package lacks it. */
    public boolean canUseFallback = true;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final ResourceLoadContext context = new ResourceLoadContext();

        public Builder originUrl(String url) {
            context.originUrl = url;
            return this;
        }

        public ResourceLoadContext build() {
            return context;
        }
    }
}
