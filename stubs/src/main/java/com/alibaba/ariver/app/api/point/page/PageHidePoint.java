package com.alibaba.ariver.app.api.point.page;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.kernel.api.extension.Extension;

// Stand-in for the mini-app kernel's PageHidePoint: told when a page is hidden.
public interface PageHidePoint extends Extension {
    void onPageHide(Page page);
}
