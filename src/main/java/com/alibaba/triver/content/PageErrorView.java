/*
 * Turns error details into an ErrorInfo and places the error view returned by IPageLoadProxy over
 * the page container's view. That view is tagged with the previous_error_view id, so a new error
 * replaces the last one instead of stacking. handleErrorPage removes it again. showErrorPage fills
 * empty titles and subtitles with localized defaults chosen by error type.
 */
package com.alibaba.triver.content;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.ui.ErrorView;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.triver.R;
import com.alibaba.triver.app.AppNavigator;
import com.alibaba.triver.app.PageNavigationContext;
import com.alibaba.triver.impl.ErrorPageHandler;
import com.alibaba.triver.kit.api.model.ErrorInfo;
import com.alibaba.triver.kit.api.proxy.IConfigProxy;
import com.alibaba.triver.kit.api.proxy.IPageLoadProxy;
import com.alibaba.triver.kit.api.utils.InternationalUtil;

import java.util.Map;

public class PageErrorView implements ErrorView, ErrorPageHandler {

    private Context context;

    public PageErrorView(Context context) {
        this.context = context;
    }

    @Override
    public boolean enableShowErrorPage() {
        return true;
    }

    @Override
    public void showErrorView(Page page, String scheme, int errorCode, String errorMsg, String errorMessage) {
        IPageLoadProxy iPageLoadProxy = RVProxy.get(IPageLoadProxy.class);
        ErrorInfo errorInfo = new ErrorInfo();
        errorInfo.errorCode = Integer.toString(errorCode);
        errorInfo.errorMsg = errorMsg;
        errorInfo.errorTitle = errorMsg;
        errorInfo.subTitle = errorMessage;
        errorInfo.buttonAction = ErrorInfo.buttonActionType.back;
        addErrorView(page, errorInfo);
    }

    @Override
    public void showErrorPage(Page page, int type, String errorCode, String errorMsg, String errorMessage, String errorImg) {
        ErrorInfo errorInfo = new ErrorInfo();
        errorInfo.errorCode = errorCode;
        errorInfo.errorMsg = errorMsg;
        errorInfo.subTitle = errorMessage;
        errorInfo.errorLogo = errorImg;
        // Types 1 and 2 differ in button action and default subtitle. Type 3 adds an update button
        // whose target can come from configuration. Any other type leaves the button action unset
        // and gets no defaults. Defaults apply only to empty fields, so caller text always wins.
        switch (type) {
            case 1:
                errorInfo.buttonAction = ErrorInfo.buttonActionType.refresh;
                if (TextUtils.isEmpty(errorInfo.errorMsg)) {
                    errorInfo.errorMsg = InternationalUtil.getString(context, R.string.triver_wait_title);
                }
                if (TextUtils.isEmpty(errorInfo.subTitle)) {
                    errorInfo.subTitle = InternationalUtil.getString(context, R.string.triver_wait_tip);
                }
                break;
            case 2:
                errorInfo.buttonAction = ErrorInfo.buttonActionType.back;
                if (TextUtils.isEmpty(errorInfo.errorMsg)) {
                    errorInfo.errorMsg = InternationalUtil.getString(context, R.string.triver_wait_title);
                }
                if (TextUtils.isEmpty(errorInfo.subTitle)) {
                    errorInfo.subTitle = InternationalUtil.getString(context, R.string.triver_wait_tip2);
                }
                break;
            case 3://升级
                errorInfo.buttonAction = ErrorInfo.buttonActionType.update;
                IConfigProxy iConfigProxy = RVProxy.get(IConfigProxy.class);
                Map<String, String> commonConfig = iConfigProxy.getConfigsByGroup("triver_common_config");
                String url = "https://promo.example/act/snipcode.html";
                // The built-in default target is replaced only when the triver_common_config group
                // has a non-empty updateUrl.
                if (commonConfig != null
                        && !TextUtils.isEmpty(commonConfig.get("updateUrl"))) {
                    url = commonConfig.get("updateUrl");
                }
                errorInfo.buttonText = InternationalUtil.getString(context, R.string.triver_update_tip);
                errorInfo.buttonUrl = url;
                if (TextUtils.isEmpty(errorInfo.errorMsg)) {
                    errorInfo.errorMsg = InternationalUtil.getString(context, R.string.triver_version_too_lower);
                }
                if (TextUtils.isEmpty(errorInfo.subTitle)) {
                    errorInfo.subTitle = InternationalUtil.getString(context, R.string.triver_must_update_info);
                }
                break;
        }
        // Copied after the defaults, so the title also shows any fallback text.
        errorInfo.errorTitle = errorInfo.errorMsg;
        addErrorView(page, errorInfo);
    }

    private void addErrorView(Page page, ErrorInfo errorInfo) {
        IPageLoadProxy iPageLoadProxy = RVProxy.get(IPageLoadProxy.class);
        // If the page, its context, container or container view is missing, no error view is
        // shown, silently.
        if (page != null && page.getPageContext() != null && page.getPageContext().getPageContainer() != null
                && page.getPageContext().getPageContainer().getView() != null) {
            ViewGroup pageView = page.getPageContext().getPageContainer().getView();
            // Removing the earlier tagged view first means repeated errors replace each other
            // rather than piling up in the container.
            View preErrorView = pageView.findViewById(R.id.previous_error_view);
            if (preErrorView != null) {
                pageView.removeView(preErrorView);
            }
            View errorView = iPageLoadProxy.getErrorView(context, new PageNavigationContext(page, new AppNavigator(page.getApp())), errorInfo);
            errorView.setId(R.id.previous_error_view);
            pageView.addView(errorView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void handleErrorPage(Page page) {
        // Removes the view that addErrorView tagged, with the same null guards. The page content
        // underneath is left as is.
        if (page != null && page.getPageContext() != null && page.getPageContext().getPageContainer() != null
                && page.getPageContext().getPageContainer().getView() != null) {
            ViewGroup pageView = page.getPageContext().getPageContainer().getView();
            View preErrorView = pageView.findViewById(R.id.previous_error_view);
            if (preErrorView != null) {
                pageView.removeView(preErrorView);
            }
        }
    }

}
