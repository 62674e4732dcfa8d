package com.alibaba.ariver.v8worker;

import java.util.TimerTask;

/**
 * A task the timer host schedules once or repeatedly; cancel() stops any later run.
 */
abstract class CancelableTask extends TimerTask {
}
