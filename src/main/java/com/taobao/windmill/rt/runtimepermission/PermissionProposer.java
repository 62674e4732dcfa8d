/*
 * Gates two callbacks on Android runtime permissions. A task is built with the permissions and its
 * two runnables, then execute checks each permission. If all are held, execute runs the granted
 * task at once; otherwise it asks the activity and waits for the answer on a local broadcast. A
 * context that is not an activity cannot ask, so it goes straight to the denied task. A task that
 * was never set is skipped.
 */
package com.taobao.windmill.rt.runtimepermission;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Runs a task once runtime permissions are granted, another when they are denied. Missing
 * permissions are requested from the activity; its result comes back as the local broadcast
 * "actionRequestPermissionsResult" (requestCode, permissions, grantResults) that the container
 * sends from onRequestPermissionsResult.
 */
public class PermissionProposer {
    private static final String ACTION_RESULT = "actionRequestPermissionsResult";
    /**
     * Sent as the request code and matched against the broadcast's "requestCode" extra, so results
     * for other requests from the same activity are ignored.
     */
    private static final int REQUEST_CODE = 0x5750;

    public static PermissionRequestTask buildPermissionTask(Context context, String[] permissions) {
        return new PermissionRequestTask(context, permissions);
    }

    public static class PermissionRequestTask {
        private final Context context;
        private final String[] permissions;
        private Runnable onGranted;
        private Runnable onDenied;

        PermissionRequestTask(Context context, String[] permissions) {
            this.context = context;
            this.permissions = permissions;
        }

        public PermissionRequestTask setTaskOnPermissionGranted(Runnable task) {
            this.onGranted = task;
            return this;
        }

        public PermissionRequestTask setTaskOnPermissionDenied(Runnable task) {
            this.onDenied = task;
            return this;
        }

        public void execute() {
            boolean allGranted = true;
            // An empty permission array counts as all granted and runs the granted task without
            // asking.
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
            if (allGranted) {
                run(onGranted);
                return;
            }
            if (!(context instanceof Activity)) {
                run(onDenied);
                return;
            }
            final LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
            // Registered before the request is made, so the receiver already exists when the
            // result comes back; it stays registered until a result with the matching code
            // arrives.
            manager.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    if (intent.getIntExtra("requestCode", 0) != REQUEST_CODE) {
                        return;
                    }
                    // Unregistering on the first matching result means one execute reacts to at
                    // most one result.
                    manager.unregisterReceiver(this);
                    int[] results = intent.getIntArrayExtra("grantResults");
                    // A missing or empty grant array counts as denied; for [GRANTED, DENIED] the
                    // loop ands down to false and the denied task runs.
                    boolean granted = results != null && results.length > 0;
                    for (int i = 0; results != null && i < results.length; i++) {
                        granted &= results[i] == PackageManager.PERMISSION_GRANTED;
                    }
                    run(granted ? onGranted : onDenied);
                }
            }, new IntentFilter(ACTION_RESULT));
            // The activity must forward its result as the broadcast described above, or neither
            // task ever runs.
            ActivityCompat.requestPermissions((Activity) context, permissions, REQUEST_CODE);
        }

        private static void run(Runnable task) {
            if (task != null) {
                task.run();
            }
        }
    }
}
