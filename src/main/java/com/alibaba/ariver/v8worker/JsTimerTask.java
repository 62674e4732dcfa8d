/*
 * Runs a JavaScript timer callback on the host's handler thread, since run only posts the call
 * there. One-shot timers unregister their id from the host before calling and cancel afterwards.
 * Repeating timers share a volatile flag between threads to skip ticks while a call is in
 * progress. Cancelling releases and nulls the function, so calls already posted return early.
 */
package com.alibaba.ariver.v8worker;

import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.jsi.standard.JsContext;
import com.alibaba.jsi.standard.js.JsFunction;
import com.alibaba.jsi.standard.js.JsValue;

/**
 * timer task runs in host thread.
 *
 */
class JsTimerTask extends CancelableTask {
    private final String tag = "JsTimerTask";
    private TimerHost host;
    private JsContext jsTarget;
    private JsFunction jsFunction;
    private int timerId;
    private boolean repeat;
    private volatile boolean running = false;

    public JsTimerTask(TimerHost host, JsContext jsTarget, JsFunction jsFunction, int timerId, boolean repeat) {
        this.host = host;
        this.jsTarget = jsTarget;
        this.jsFunction = jsFunction;
        this.timerId = timerId;
        this.repeat = repeat;
    }
    @Override
    public void run() {
        // A repeating tick that arrives while the previous posted call still executes is dropped,
        // not queued.
        if (repeat && running) {
            return;
        }
        try {
            if (jsTarget == null || jsTarget.isDisposed()) {
                return;
            }
            host.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Rechecked on the handler thread because cancel or context disposal can
                        // happen between posting and running.
                        if (host == null || jsFunction == null || jsTarget == null || jsTarget.isDisposed()) {
                            return;
                        }
                        if (!repeat) {
                            host.removeTimer(timerId);
                        } else {
                            running = true;
                        }
                        // Called with no receiver and no arguments.
                        JsValue result = jsFunction.call(jsTarget, (JsValue) null, (JsValue[]) null);
                        if (null != result) {
                            result.release();
                        }
                        if (!repeat) {
                            cancel();
                        } else {
                            running = false;
                        }
                    } catch (Throwable e) {
                        // Reset here so a thrown callback does not make every later repeating tick
                        // skip.
                        running = false;
                        RVLogger.e(tag, "JSTimerTask error : " + e);
                    }
                }
            });
        } catch (Throwable t) {
            RVLogger.d(tag, "JsTimerTask.run error: " + t);
        }
    }

    @Override
    public boolean cancel() {
        // Nulling after release means a second cancel skips the release.
        if (null != jsFunction) {
            jsFunction.release();
            jsFunction = null;
        }
        return super.cancel();
    }

}
