package com.alibaba.ariver.engine.api.point;

import com.alibaba.ariver.kernel.api.extension.Extension;

// Stand-in for the mini-app kernel's WorkerExceptionPoint: told when a page's worker could not be created.
public interface WorkerExceptionPoint extends Extension {
    void onCreateWorkerException(String err);
}
