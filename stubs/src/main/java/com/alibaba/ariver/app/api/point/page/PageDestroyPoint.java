package com.alibaba.ariver.app.api.point.page;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.kernel.api.extension.Extension;

// Stand-in for the mini-app kernel's PageDestroyPoint: told when a page is destroyed.
public interface PageDestroyPoint extends Extension {
    void onPageDestroy(Page page);
}
