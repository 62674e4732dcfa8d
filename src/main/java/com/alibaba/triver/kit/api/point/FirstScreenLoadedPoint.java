/*
 * An extension point with two callbacks: one for the App and one for each Page whose first screen
 * has loaded. Only the page callback returns a value.
 */
package com.alibaba.triver.kit.api.point;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.kernel.api.extension.Extension;

/**
 * Told when a mini-app's first screen has loaded, for the app and for each page.
 */
public interface FirstScreenLoadedPoint extends Extension {

    /**
     * Takes no part in the plugin-page decision, which comes only from onScreenPageLoaded.
     */
    void onScreenAppLoaded(App app);

    /**
     * @return true when this page load is the first screen of a plugin page, whose launch data
     * is then reported together with the app's.
     */
    boolean onScreenPageLoaded(Page page);
}
