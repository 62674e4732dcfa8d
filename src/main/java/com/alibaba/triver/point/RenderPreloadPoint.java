package com.alibaba.triver.point;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.kernel.api.extension.Extension;

/**
 * 小程序渲染预加载拓展点，首页小程序url渲染之前执行预加载
 */
public interface RenderPreloadPoint extends Extension {

    /**
     * 预加载点
     */
    void onPreloadRender(App app);

}
