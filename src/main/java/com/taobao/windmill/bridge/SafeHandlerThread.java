/*
 * A HandlerThread that starts itself in its constructor and exposes a Handler bound to its looper.
 * wrapSafe wraps a Runnable so that a throw is rethrown after logging in debuggable apps, and in
 * other apps is logged as a warning and swallowed.
 */
package com.taobao.windmill.bridge;

import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.taobao.windmill.base.BasicGlobalHolder;

public class SafeHandlerThread extends HandlerThread {
  private Handler handler;

  public SafeHandlerThread(String name) {
    super(name);
    start();
    // getLooper waits until the just-started thread has prepared its looper, so the handler is
    // usable when the constructor returns.
    handler = new Handler(getLooper());
  }

  public static Runnable wrapSafe(Runnable runnable) {
    // Null is returned as is, and an already wrapped task is not wrapped twice.
    if (runnable != null && !(runnable instanceof SafeRunnable)) {
      return new SafeRunnable(runnable);
    }
    return runnable;
  }

  public Handler getHandler() {
    return handler;
  }

  @Override
  public boolean quit() {
    if(handler != null) {
      handler.removeCallbacksAndMessages(null);
    }
    return super.quit();
  }

  static class SafeRunnable implements Runnable {
    static final String TAG = "WMLSafeRunnable";
    final Runnable task;

    SafeRunnable(Runnable runnable) {
      this.task = runnable;
    }

    boolean isDebuggable() {
      try {
        return (BasicGlobalHolder.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
      } catch (Exception e) {
        return false;
      }
    }

    @Override public void run() {
      try {
        if (task != null) {
          task.run();
        }
      } catch (Throwable t) {
        if (isDebuggable()) {
          Log.e(TAG, "SafeRunnable run throw expection:" + t.getMessage());
          throw t;
        } else {
          Log.w(TAG, t);
        }
      }
    }
  }
}
