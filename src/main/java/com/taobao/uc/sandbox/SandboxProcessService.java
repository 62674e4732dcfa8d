/*
 * Exposes the base sandboxed service's create, bind and destroy steps as public methods, logging
 * under the sandbox tag on start and bind.
 */
package com.taobao.uc.sandbox;

import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.uc.sandboxExport.SandboxedProcessService;

public class SandboxProcessService extends SandboxedProcessService {

    private static final String TAG = "sandbox";

    public void startSandboxProcess(){
        super.onCreate();
        Log.i(TAG, "use sandboxed process");
    }

    public IBinder bindProcess(Intent intent) {
        // The intent must be non-null, since it is logged through toString.
        Log.i(TAG, intent.toString());
        return super.onBind(intent);
    }

    public void destroyProcess() {
        super.onDestroy();
    }
}
