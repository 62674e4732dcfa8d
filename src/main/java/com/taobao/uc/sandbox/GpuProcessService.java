/*
 * Wraps the base sandboxed service's lifecycle calls in public methods: startGpuProcess runs
 * onCreate and then logs, bindProcess returns onBind's binder, and destroyProcess runs onDestroy.
 */
package com.taobao.uc.sandbox;

import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.uc.sandboxExport.SandboxedProcessService;

public class GpuProcessService extends SandboxedProcessService {

    public void startGpuProcess(){
        super.onCreate();
        Log.i("GPU_PROCESS", "start gpu process");
    }

    public IBinder bindProcess(Intent intent) {
        return super.onBind(intent);
    }

    public void destroyProcess() {
        super.onDestroy();
    }
}
