/*
 * Declares how a host handles a page's load-error screen, shows it with load details, and decides
 * whether showing it is enabled.
 */
package com.alibaba.triver.impl;

import com.alibaba.ariver.app.api.Page;

public interface ErrorPageHandler {

    void handleErrorPage(Page page);

    void showErrorPage(Page page, int loadError, String errorDesc, String failUrl, String appId, String version);

    boolean enableShowErrorPage();
}
