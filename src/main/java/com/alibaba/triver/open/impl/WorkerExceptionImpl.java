/*
 * Reacts to a worker creation failure on the page this extension is bound to. For pages not hosted
 * in an OpenEmbedPageContext, it asks IRouterProxy to downgrade the app's start URL, tagged with
 * the WORKER_EXCEPTION key. It then finishes the page's activity on the UI executor.
 */
package com.alibaba.triver.open.impl;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.engine.api.point.WorkerExceptionPoint;
import com.alibaba.ariver.kernel.api.node.NodeAware;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.service.executor.RVExecutorService;
import com.alibaba.triver.open.api.DowngradeEnum;
import com.alibaba.triver.open.container.OpenEmbedPageContext;
import com.alibaba.triver.open.proxy.IRouterProxy;

import java.lang.ref.WeakReference;

public class WorkerExceptionImpl implements WorkerExceptionPoint, NodeAware<Page> {
    /**
     * Set from the weak reference in setNode and held strongly after that. While it is null,
     * onCreateWorkerException does nothing.
     */
    private Page page = null;

    @Override
    public void onCreateWorkerException(String err) {

        if (page != null && !(page.getPageContext() instanceof OpenEmbedPageContext)) {
            //worker线程降级
            RVProxy.get(IRouterProxy.class).downgrade(page.getPageContext().getActivity(), null, page.getApp().getStartUrl(), DowngradeEnum.WORKER_EXCEPTION.getKey());
            // The activity is finished only after downgrade has been called, and through the UI
            // executor rather than on the calling thread.
            RVProxy.get(RVExecutorService.class).getExecutor(ExecutorType.UI).execute(new Runnable() {
                @Override
                public void run() {
                    page.getPageContext().getActivity().finish();
                }
            });
        }
    }

    @Override
    public void onInitialized() {

    }

    @Override
    public void onFinalized() {

    }

    @Override
    public void setNode(WeakReference<Page> pageWeakReference) {
        this.page = pageWeakReference.get();

    }

    @Override
    public Class getNodeType() {
        return Page.class;
    }
}
