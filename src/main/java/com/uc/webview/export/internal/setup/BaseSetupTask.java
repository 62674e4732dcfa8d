/*
 * Base of the web-core setup steps. Callers configure a task through chained setup and onEvent
 * calls, may link it to a parent for option fallback, then call start. start runs the subclass's
 * run and routes any throwable to the "exception" callback. The option and callback maps are
 * guarded by the instance lock, and the stop flag is volatile so a stop from another thread is
 * seen by a running task.
 */
package com.uc.webview.export.internal.setup;

import android.content.Context;
import android.webkit.ValueCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * A step of setting up the web core: it holds its options and its event callbacks ("success",
 * "exception", "setup", "switch", ...), runs on start() on the caller's thread, and tells a callback
 * of its event with itself. Options it does not hold are looked up in its parent's.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public abstract class BaseSetupTask<RETURN_TYPE extends BaseSetupTask, CALLBACK_TYPE extends BaseSetupTask> implements Runnable {
    // Protected and replaceable as a whole, as SetupBuilder does, which is why the readers below
    // tolerate a null map.
    protected Map<String, Object> mOptions = new HashMap<>();
    protected Map<String, ValueCallback<CALLBACK_TYPE>> mCallbacks = new HashMap<>();
    private BaseSetupTask mParent;
    private Throwable mException;
    private volatile boolean mStopped;
    private volatile boolean mCrashFlag;

    // RETURN_TYPE is the subclass itself, so the unchecked cast lets chained calls keep the
    // subclass type.
    public synchronized RETURN_TYPE setup(String key, Object value) {
        mOptions.put(key, value);
        return (RETURN_TYPE) this;
    }

    public synchronized RETURN_TYPE onEvent(String event, ValueCallback<CALLBACK_TYPE> callback) {
        if (mCallbacks == null) {
            mCallbacks = new HashMap<>();
        }
        // A later callback for the same event replaces the earlier one.
        mCallbacks.put(event, callback);
        return (RETURN_TYPE) this;
    }

    public RETURN_TYPE setParent(BaseSetupTask parent) {
        mParent = parent;
        return (RETURN_TYPE) this;
    }

    public synchronized Object getOption(String key) {
        Object value = mOptions != null ? mOptions.get(key) : null;
        // A null value, whether stored or absent, falls through to the parent, and from there on
        // up the chain.
        return value == null && mParent != null ? mParent.getOption(key) : value;
    }

    public Context getContext() {
        Object context = getOption("CONTEXT");
        return context instanceof Context ? (Context) context : null;
    }

    /** Runs the task; a failure is kept and told to the "exception" callback. */
    public RETURN_TYPE start() {
        // Clears an earlier stop so a restarted task runs again, which means a stop called before
        // start has no effect.
        mStopped = false;
        try {
            run();
        } catch (Throwable t) {
            // The throwable is kept, not rethrown, so start always returns the task and callers
            // read getException afterwards.
            mException = t;
            callback("exception");
        }
        return (RETURN_TYPE) this;
    }

    public void stop() {
        mStopped = true;
    }

    public boolean isStopped() {
        return mStopped;
    }

    public Throwable getException() {
        return mException;
    }

    protected void resetCrashFlag() {
        mCrashFlag = false;
    }

    protected void callback(String event) {
        ValueCallback<CALLBACK_TYPE> callback;
        // Only the lookup holds the lock; the callback runs outside it, so other threads are not
        // blocked while it runs.
        synchronized (this) {
            callback = mCallbacks != null ? mCallbacks.get(event) : null;
        }
        if (callback != null) {
            callback.onReceiveValue((CALLBACK_TYPE) this);
        }
    }
}
