package com.alibaba.motu.tbrest;

import android.util.Log;

// Stand-in for the Motu REST SDK's SendService: no log server is reached; a request is logged and reported as not sent.
public class SendService {
    private static final SendService INSTANCE = new SendService();

    public static SendService getInstance() {
        return INSTANCE;
    }

    /**
     * appKey, time, host, arg2 and extra go unused here, while the real SDK sends the request with
     * them.
     */
    public boolean sendRequest(String appKey, long time, String host, int eventId, Object arg1, Object arg2, Object arg3, java.util.Map<String, String> extra) {
        Log.d("SendService", "not sent: " + eventId + " " + arg1 + " " + arg3);
        return false;
    }
}
