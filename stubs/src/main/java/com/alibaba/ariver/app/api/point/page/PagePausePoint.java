package com.alibaba.ariver.app.api.point.page;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.kernel.api.extension.Extension;

// Stand-in for the mini-app kernel's PagePausePoint: told when a page is paused.
public interface PagePausePoint extends Extension {
    void onPagePause(Page page);
}
