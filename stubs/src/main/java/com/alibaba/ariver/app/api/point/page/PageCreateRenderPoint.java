package com.alibaba.ariver.app.api.point.page;

import android.app.Activity;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.engine.api.Render;
import com.alibaba.ariver.engine.api.bridge.model.CreateParams;
import com.alibaba.ariver.kernel.api.extension.Extension;

// Stand-in for the kernel's extension point that may create a page's render.
public interface PageCreateRenderPoint extends Extension {
    /** A render for the page, or null to let the default render be created. */
    Render createRender(Activity activity, Page page, CreateParams params);
}
