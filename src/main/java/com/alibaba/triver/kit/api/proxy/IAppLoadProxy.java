/*
 * Declares the hooks that show, update and hide an app's loading view and its error state. Every
 * method except getErrorView receives the loading view it acts on. The @DefaultImpl annotation
 * names the implementation class to fall back to.
 */
package com.alibaba.triver.kit.api.proxy;

import android.content.Context;
import android.view.View;

import com.alibaba.ariver.kernel.api.annotation.DefaultImpl;
import com.alibaba.ariver.kernel.common.Proxiable;
import com.alibaba.triver.kit.api.Page;
import com.alibaba.triver.kit.api.TinyApp;
import com.alibaba.triver.kit.api.model.EntryInfo;
import com.alibaba.triver.kit.api.model.ErrorInfo;

/**
 * The loading UI for App loaded
 */
@DefaultImpl("com.alibaba.triver.kit.impl.AppLoadProxyImpl")
public interface IAppLoadProxy extends Proxiable {

    void showAppLoading(View loadingView, TinyApp tinyApp, EntryInfo entryInfo);

    boolean isShowLoading(View loadingView);

    void hideAppLoading(View loadingView);

    void onRenderSuccess(View loadingView);

    void updateAppInfo(View loadingView, EntryInfo entryInfo);

    /**
     * Pairs with isShowError and removeAppLoadError, which query and clear the error state that
     * this call puts on the loading view.
     */
    void onAppLoadError(View loadingView, TinyApp app, ErrorInfo errorInfo);

    boolean isShowError(View loadingView);

    void removeAppLoadError(View loadingView, TinyApp app);

    View getErrorView(Context context, Page page, ErrorInfo appErrorInfo);
}
