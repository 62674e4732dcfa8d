package com.alibaba.ariver.engine.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// Stand-in for the mini-app kernel's EngineRouter: an engine's renders and workers by id.
public class EngineRouter {
    private final Map<String, Render> mRenders = new ConcurrentHashMap<>();
    private final Map<String, Worker> mWorkers = new ConcurrentHashMap<>();

    public void registerRender(String renderId, Render render) {
        mRenders.put(renderId, render);
    }

    public void unRegisterRender(String renderId) {
        mRenders.remove(renderId);
    }

    public Render getRenderById(String renderId) {
        return renderId == null ? null : mRenders.get(renderId);
    }

    public void registerWorker(String workerId, Worker worker) {
        mWorkers.put(workerId, worker);
    }

    public Worker getWorkerById(String workerId) {
        if (workerId == null) {
            return mWorkers.isEmpty() ? null : mWorkers.values().iterator().next();
        }
        return mWorkers.get(workerId);
    }
}
