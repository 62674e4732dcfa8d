package com.alibaba.ariver.engine.api.embedview;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.integration.embedview.BaseEmbedView;
import com.alibaba.ariver.kernel.common.RVProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// Stand-in for the mini-app kernel's EmbedViewManager: a page's embed views by id, made by the
// EmbedViewProvider set in RVProxy, attached to the page and created (onCreate) with their id and type.
public class EmbedViewManager {
    private final Page mPage;
    private final Map<String, IEmbedView> mViews = new ConcurrentHashMap<>();

    public EmbedViewManager(Page page) {
        mPage = page;
    }

    public IEmbedView createView(String viewId, String type) {
        EmbedViewProvider provider = RVProxy.get(EmbedViewProvider.class, true);
        IEmbedView view = provider != null ? provider.createEmbedView(type, mPage) : null;
        if (view != null) {
            if (view instanceof BaseEmbedView) {
                ((BaseEmbedView) view).attach(viewId, mPage);
            }
            Map<String, String> params = new HashMap<>();
            params.put("id", viewId);
            params.put("type", type);
            view.onCreate(params);
            mViews.put(viewId, view);
        }
        return view;
    }

    public IEmbedView findViewById(String viewId) {
        return viewId == null ? null : mViews.get(viewId);
    }

    public List<IEmbedView> findAllEmbedView() {
        return new ArrayList<>(mViews.values());
    }
}
