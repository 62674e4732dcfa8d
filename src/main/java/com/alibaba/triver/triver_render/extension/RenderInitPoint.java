/*
 * Declares an extension point that is called with the App when rendering initializes.
 */
package com.alibaba.triver.triver_render.extension;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.kernel.api.annotation.ThreadType;
import com.alibaba.ariver.kernel.api.extension.Extension;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;

public interface RenderInitPoint extends Extension {
    /**
     * The ThreadType annotation asks for this callback to run on the IO executor.
     */
    @ThreadType(ExecutorType.IO)
    void onRenderInit(App app);
}
