/*
 * Exposes the base sandboxed service's onCreate, onBind and onDestroy as public startProcess,
 * bindProcess and destroyProcess, adding nothing else.
 */
package com.taobao.uc.sandbox;

import android.content.Intent;
import android.os.IBinder;

import com.uc.sandboxExport.SandboxedProcessService;

public class PlainProcessService extends SandboxedProcessService {

    public void startProcess(){
        super.onCreate();
    }

    public IBinder bindProcess(Intent intent) {
        return super.onBind(intent);
    }

    public void destroyProcess() {
        super.onDestroy();
    }
}
