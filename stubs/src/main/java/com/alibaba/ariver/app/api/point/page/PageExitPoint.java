package com.alibaba.ariver.app.api.point.page;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.kernel.api.extension.Extension;

// Stand-in for the mini-app kernel's PageExitPoint: told when a page is left for good.
public interface PageExitPoint extends Extension {
    void onPageExit(Page page);
}
