package com.alibaba.ariver.app.api.point.engine;

import com.alibaba.ariver.kernel.api.extension.Extension;

// Stand-in for the mini-app kernel's EngineInitFailedPoint: asked what to do when the engine fails to start.
public interface EngineInitFailedPoint extends Extension {
    enum Action {
        SHOW_ERROR,
        EXIT
    }

    Action onEngineInitFailed();
}
