package com.alibaba.ariver.app.api.point.page;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.kernel.api.extension.Extension;

// Stand-in for the mini-app kernel's BackPressedPoint: asked when back is pressed on a page; a non-null result decides it.
public interface BackPressedPoint extends Extension {
    Boolean handleBackPressed(Page page);
}
