package com.alibaba.ariver.app.api.point.page;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.kernel.api.extension.Extension;

// Stand-in for the mini-app kernel's PageBackPoint: told after a page went back.
public interface PageBackPoint extends Extension {
    void onBackPerformed(Page page);
}
