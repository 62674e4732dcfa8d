package com.alibaba.ariver.resource.runtime;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebViewClient;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.ui.ErrorView;
import com.alibaba.ariver.app.api.ui.RVViewFactory;
import com.alibaba.ariver.engine.api.extensions.resources.model.ResourceLoadContext;
import com.alibaba.ariver.engine.api.resources.Resource;
import com.alibaba.ariver.engine.api.resources.ResourceLoadPoint;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.resource.api.ResourceContext;
import com.alibaba.ariver.resource.api.content.ResourceQuery;
import com.alibaba.triver.utils.CommonUtils;

// Stand-in for the mini-app kernel's resource load extension: registered for an app at its start, it answers a url
// from the app's resource context (ResourceProviderPoint, then the app's packages). When the shown page's own
// document is one of the app's (under its vhost) and is not found, the page shows the error view of the RVViewFactory proxy.
public class ResourceLoadExtension implements ResourceLoadPoint {
    private final App app;

    public ResourceLoadExtension(App app) {
        this.app = app;
    }

    @Override
    public Resource load(ResourceLoadContext context) {
        ResourceContext resourceContext = ResourceContextManager.getInstance().get(app.getAppId());
        if (context == null || context.originUrl == null || resourceContext == null) {
            return null;
        }
        Resource resource = resourceContext.getContentProvider().getRawResource(
                ResourceQuery.asUrl(context.originUrl).setCanUseFallback(context.canUseFallback));
        final Page page = app.getActivePage();
        String document = page != null && page.getPageURI() != null ? page.getPageURI().split("#")[0] : null;
        String vhost = CommonUtils.getVhost(app);
        if (resource == null && context.originUrl.equals(document) && vhost != null && document.startsWith(vhost + "/")) {
            final String url = context.originUrl;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ErrorView errorView = page.getPageContext() == null ? null
                            : RVProxy.get(RVViewFactory.class).createErrorView(page.getPageContext().getActivity());
                    if (errorView != null && errorView.enableShowErrorPage()) {
                        errorView.showErrorView(page, url, WebViewClient.ERROR_FILE_NOT_FOUND, "net::ERR_FILE_NOT_FOUND", url);
                    }
                }
            });
        }
        return resource;
    }

    @Override
    public void onInitialized() {
    }

    @Override
    public void onFinalized() {
    }
}
