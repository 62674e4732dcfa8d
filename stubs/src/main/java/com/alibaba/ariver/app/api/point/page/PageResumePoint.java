package com.alibaba.ariver.app.api.point.page;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.kernel.api.extension.Extension;

// Stand-in for the mini-app kernel's PageResumePoint: told when a page is resumed.
public interface PageResumePoint extends Extension {
    void onPageResume(Page page);
}
