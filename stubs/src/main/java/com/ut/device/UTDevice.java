package com.ut.device;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

// Stand-in for the user-track SDK's UTDevice: a device id made once per install and kept in the app's preferences.
public class UTDevice {
    private static String sUtdid;

    public static synchronized String getUtdid(Context context) {
        if (sUtdid == null && context != null) {
            SharedPreferences sp = context.getSharedPreferences("ut_device", Context.MODE_PRIVATE);
            sUtdid = sp.getString("utdid", null);
            if (sUtdid == null) {
                sUtdid = UUID.randomUUID().toString().replace("-", "");
                sp.edit().putString("utdid", sUtdid).apply();
            }
        }
        return sUtdid;
    }
}
