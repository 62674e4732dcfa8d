/*
 * Extension point notified with the starting App and its Worker once that worker has been
 * preloaded.
 */
package com.alibaba.triver.point;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.engine.api.Worker;
import com.alibaba.ariver.kernel.api.extension.Extension;

/**
 * worker 预加载的扩展点
 */
public interface WorkerPreloadPoint extends Extension {

    void onWorkerPreloaded(App startApp, Worker worker);
}
