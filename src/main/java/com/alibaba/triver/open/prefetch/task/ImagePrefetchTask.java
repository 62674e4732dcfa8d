/*
 * Warms the image loader by asking IImageProxy to load each URL in the context's list with no
 * further arguments. It runs on the UI executor instead of the NETWORK default, and isValid
 * rejects the task before scheduling when the list is null or empty.
 */
package com.alibaba.triver.open.prefetch.task;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.triver.kit.api.proxy.IImageProxy;
import com.alibaba.triver.open.prefetch.PrefectchCallback;
import com.alibaba.triver.open.prefetch.context.ImagePrefetchContext;

/**
 * 图片预加载任务
 */
public class ImagePrefetchTask extends PrefetchTask<ImagePrefetchContext> {

    ImagePrefetchTask(ImagePrefetchContext context, final PrefectchCallback callback) {
        super(context, callback);
    }

    @Override
    protected void execute2(final String action, Object... args) {

        for (String imgUrl : context.params.imgUrls) {

            RVProxy.get(IImageProxy.class).loadImage(imgUrl, null, null);

        }

    }

    @Override
    protected boolean isValid(final String action, Object... args) {
        return context != null && context.params != null
            && context.params.imgUrls != null && !context.params.imgUrls.isEmpty();
    }

    @Override
    protected ExecutorType getExecutorType() {
        return ExecutorType.UI;
    }

}
