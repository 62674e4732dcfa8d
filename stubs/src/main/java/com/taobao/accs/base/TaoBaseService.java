package com.taobao.accs.base;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

// Stand-in for the ACCS push SDK's TaoBaseService: a plain service that a push channel would call with data;
// no push channel is connected here.
public abstract class TaoBaseService extends Service {
    public static class ExtraInfo {
    }

    public abstract void onData(String serviceId, String dataId, String userId, byte[] data, ExtraInfo extraInfo);

    public abstract void onBind(String serviceId, int errorCode, ExtraInfo extraInfo);

    public abstract void onUnbind(String serviceId, int errorCode, ExtraInfo extraInfo);

    public abstract void onSendData(String serviceId, String dataId, int errorCode, ExtraInfo extraInfo);

    public abstract void onResponse(String serviceId, String dataId, int errorCode, byte[] data, ExtraInfo extraInfo);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
