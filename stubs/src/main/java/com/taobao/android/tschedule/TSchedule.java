package com.taobao.android.tschedule;

import com.alibaba.ariver.kernel.common.utils.IOUtils;

import java.net.HttpURLConnection;
import java.net.URL;

// Stand-in for the task scheduler's HTTP fetch: a plain HTTP GET of the URL on a thread of its own; the body (as text)
// goes to onSuccess, a failure or a status other than 2xx to onError.
public class TSchedule {
    public static void fetchHttpData(final String url, final TScheduleHttpCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    if (conn.getResponseCode() / 100 == 2) {
                        body = IOUtils.read(conn.getInputStream());
                    }
                } catch (Exception e) {
                    body = null;
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                if (callback == null) {
                    return;
                }
                if (body != null) {
                    callback.onSuccess(body);
                } else {
                    callback.onError();
                }
            }
        }, "TSchedule").start();
    }
}
