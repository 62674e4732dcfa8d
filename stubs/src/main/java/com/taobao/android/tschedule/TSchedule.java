package com.taobao.android.tschedule;

// Stand-in for the task scheduler: it schedules no fetches, so every lookup reports an error and callers use their own caches.
public class TSchedule {
    public static void fetchHttpData(String url, TScheduleHttpCallback callback) {
        if (callback != null) {
            callback.onError();
        }
    }
}
