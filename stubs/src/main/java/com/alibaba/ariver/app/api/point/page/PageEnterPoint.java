package com.alibaba.ariver.app.api.point.page;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.kernel.api.extension.Extension;

// Stand-in for the mini-app kernel's PageEnterPoint: told when a page is entered.
public interface PageEnterPoint extends Extension {
    void onPageEnter(Page page);
}
