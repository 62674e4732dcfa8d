package com.alibaba.ariver.app.api.point.page;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.ariver.kernel.api.extension.Extension;

// Stand-in for the mini-app kernel's PageShowPoint: told when a page is shown, with its query.
public interface PageShowPoint extends Extension {
    void onPageShow(Page page, JSONObject query);
}
