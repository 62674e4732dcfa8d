package com.taobao.android.tschedule;

// Stand-in for the task scheduler's callback for a scheduled HTTP fetch.
public interface TScheduleHttpCallback {
    void onSuccess(Object data);

    void onError();
}
