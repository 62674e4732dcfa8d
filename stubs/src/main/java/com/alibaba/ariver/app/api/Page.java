package com.alibaba.ariver.app.api;

import android.os.Bundle;

import com.alibaba.ariver.kernel.api.node.DataNode;

// Stand-in for the mini-app kernel's Page: one page of a running mini-app, holding its data by class.
public interface Page extends DataNode {
    App getApp();

    /** Where the page is shown (activity, title bar, embed views). */
    PageContext getPageContext();

    int getPageId();

    /** The page's url as it is now, e.g. "https://host/index.html#pages/index/index". */
    String getPageURI();

    /** The url the page was opened with. */
    String getOriginalURI();

    Bundle getSceneParams();

    <T> T getData(Class<T> clazz);

    <T> void setData(Class<T> clazz, T data);

    Bundle getStartParams();

    void bindContext(PageContext pageContext);

    com.alibaba.ariver.engine.api.Render getRender();

    boolean isPageLoaded();

    boolean isExited();

    boolean isDestroyed();

    void exit();

    /** Leaves the page and, when notify, tells its exit listener. */
    void exit(boolean notify);

    void setExitListener(ExitListener listener);

    interface ExitListener {
        void onExit();
    }

    void destroy();
}
