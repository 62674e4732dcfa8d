/*
 * Embeds a mini-app with no title bar or navigation bar and reports load failures to the host
 * through an OpenContainerListener. The listener given at construction is passed to each page
 * context this class creates, so page callbacks and app errors reach the same host object. The
 * returned splash view draws nothing; only its showError acts.
 */
package com.alibaba.triver.open.container;

import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.EntryInfo;
import com.alibaba.ariver.app.api.ui.loading.SplashView;
import com.alibaba.ariver.app.view.EmbedPageContext;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.service.executor.RVExecutorService;
import com.alibaba.triver.app.EmbedAppContext;

import java.util.Map;

/**
 * An app context without any Title bar or navigation bar.
 *
 * @see EmbedPageContext
 * @see EmbedAppContext
 */
public class OpenAppContext extends EmbedAppContext {


    private OpenContainerListener listener;

    public OpenAppContext(App app, FragmentActivity activity, int startPage, OpenContainerListener containerListener) {
        super(app, activity, startPage);
        this.listener = containerListener;
    }

    @Override
    protected EmbedPageContext createPageContext() {
        // A new page context is built on each call, and each one holds the same listener, so its
        // size queries and hand-offs go to the host.
        return new OpenEmbedPageContext(getActivity(), this.listener);
    }

    @Override
    public SplashView getSplashView() {
        return new SplashView() {
            @Override
            public void showLoading(EntryInfo entryInfo) {

            }

            @Override
            public void update(EntryInfo entryInfo) {

            }

            @Override
            public void showError(final String errorCode, final String errorMsg, @Nullable Map<String, String> extra) {
                // Error reports may arrive off the main thread, so the listener call is moved to
                // the UI executor; with a null listener the error is dropped.
                RVProxy.get(RVExecutorService.class).getExecutor(ExecutorType.UI).execute(new Runnable() {
                    @Override
                    public void run() {
                        if (null != listener) {
                            listener.onError(errorCode, errorMsg);
                        }
                    }
                });
            }

            @Override
            public void exit(ExitListener exitListener) {

            }

            @Override
            public Status getStatus() {
                return null;
            }

            @Override
            public boolean backPressed() {
                return false;
            }
        };
    }
}
