/*
 * Gives timer tasks the handler they post to and a way to remove themselves by id.
 */
package com.alibaba.ariver.v8worker;

import android.os.Handler;

/**
 * Owner of a worker's JS timers: timer callbacks run on its handler, and a finished one-shot timer
 * is removed from it by id.
 */
interface TimerHost {
    Handler getHandler();

    void removeTimer(int timerId);
}
