/*
 * Intercepts the back key on the app's first page and exits the app instead of going back, unless
 * the active page's URI is an auth page. On any other page it returns false and leaves the key to
 * the default handling.
 */
package com.alibaba.triver.extensions;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.point.app.BackKeyDownPoint;
import com.alibaba.ariver.engine.api.bridge.model.GoBackCallback;
import com.alibaba.triver.app.ClosePerform;
import com.alibaba.triver.kit.api.utils.TRiverUtils;

public class TriverBackKeyDownExtension implements BackKeyDownPoint {
    @Override
    public Boolean intercept(final App app) {
        if (app == null) {
            return false;
        }
        // A null active page counts as not an auth page, so the first page is still intercepted
        // when no active page is set.
        if (app.isFirstPage() && (app.getActivePage() == null || !TRiverUtils.isAuthPage(app.getActivePage().getPageURI()))) {
            // Intercept clicks only on the first page, unless it is an auth page.
            new ClosePerform(app) {
                @Override
                protected void performGoBack(GoBackCallback iGoBackCallback) {
                    if (iGoBackCallback != null) {
                        iGoBackCallback.afterProcess(true);
                    }
                    app.exit();
                }
            }.handleGoBack(null);
            // Returning true reports that the key press was consumed.
            return true;
        }

        return false;
    }

    @Override
    public void onInitialized() {

    }

    @Override
    public void onFinalized() {

    }
}
