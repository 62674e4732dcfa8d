package com.uc.sandboxExport;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

// Stand-in for the UC core's sandboxed process service: a service with no sandboxed renderer behind it.
public class SandboxedProcessService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return new Binder();
    }
}
