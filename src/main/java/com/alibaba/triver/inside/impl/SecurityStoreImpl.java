/*
 * Stores key-value data in the SecurityGuard dynamic data store, with each value JSON-serialized
 * by fastjson under its name alone; the appId argument plays no part in any key. Reads parse the
 * stored JSON back into a String, and writes replace any old entry. Every access fetches the
 * SecurityGuardManager for the application context and returns early when it or its store
 * component is absent.
 */
package com.alibaba.triver.inside.impl;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.storage.KVStorageProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.wireless.security.open.SecException;
import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.alibaba.wireless.security.open.dynamicdatastore.IDynamicDataStoreComponent;

@Deprecated()
public class SecurityStoreImpl implements KVStorageProxy {

    private static final String TAG = "SecurityStoreImpl";

    @Override
    public void putString(String appId, String name, String value) {
        // Errors while writing are logged and swallowed, so callers get no signal that the value
        // was not stored.
        putSecureObject(name, value);
    }

    @Override
    public String getString(String appId, String name) {
        // Returns "" when the store throws SecException, but null when the manager or component is
        // missing, nothing is stored, or the JSON cannot be parsed.
        try {
            return (String) getSecureObject(name, String.class);
        } catch (SecException e) {
            RVLogger.w(Log.getStackTraceString(e));
            return "";
        }
    }

    @Override
    public void remove(String appId, String name) {
        try {
            // A SecException here is only logged; the missing-manager and missing-component cases
            // return quietly.
            removeSecureObject(name);
        } catch (SecException e) {
            RVLogger.w(Log.getStackTraceString(e));
        }
    }

    @Override
    public void clear(@NonNull String appId) {

    }

    private Object getSecureObject(String secname, Class<?> clazz) throws SecException {
        SecurityGuardManager sgMgr = SecurityGuardManager.getInstance(RVProxy.get(RVEnvironmentService.class).getApplicationContext());
        if (null == sgMgr) {
            RVLogger.w(TAG, "sgMgr is null" +RVProxy.get(RVEnvironmentService.class).getApplicationContext());
            return null;
        }
        IDynamicDataStoreComponent ddsComp = sgMgr.getDynamicDataStoreComp();
        if (null == ddsComp) {
            RVLogger.w(TAG, "ddsComp is null");
            return null;
        }

        // Values round-trip as JSON: putString stores the value as quoted JSON text, and parsing
        // with String.class strips the quotes again.
        String securityStr = ddsComp.getStringDDpEx(secname, 0);

        if (!TextUtils.isEmpty(securityStr)) {
            try {
                Object o = JSONObject.parseObject(securityStr, clazz);
                return o;
            } catch (Throwable e) {
                RVLogger.w(Log.getStackTraceString(e));
                return null;
            }
        }
        RVLogger.w(TAG,"securityStr is null");
        return null;
    }

    private boolean putSecureObject(String secname, Object obj) {
        boolean ret = false;
        try {
            SecurityGuardManager sgMgr = SecurityGuardManager.getInstance(RVProxy.get(RVEnvironmentService.class).getApplicationContext());
            if (null == sgMgr) {
                RVLogger.w(TAG, "sgMgr is null" +RVProxy.get(RVEnvironmentService.class).getApplicationContext());
                return ret;
            }
            IDynamicDataStoreComponent ddsComp = sgMgr.getDynamicDataStoreComp();
            if (null == ddsComp) {
                RVLogger.w(TAG, "ddsComp is null");
                return ret;
            }
            // The old entry is removed before the new one is written under the same name.
            ddsComp.removeStringDDpEx(secname, 0);

            ddsComp.putStringDDpEx(secname, JSONObject.toJSONString(obj), 0);
        } catch (Exception ex) {
            RVLogger.e("CacheUtils", "put security cache exception", ex);
        }
        return ret;
    }

    /**
     * Returns true only after the remove call is made; a missing manager or component returns
     * false.
     */
    private boolean removeSecureObject(String secname) throws SecException {
        boolean ret = false;
        SecurityGuardManager sgMgr;
        sgMgr = SecurityGuardManager.getInstance(RVProxy.get(RVEnvironmentService.class).getApplicationContext());
        if (null == sgMgr) { return ret; }
        IDynamicDataStoreComponent ddsComp = sgMgr.getDynamicDataStoreComp();
        if (null == ddsComp) { return ret; }

        ddsComp.removeStringDDpEx(secname, 0);
        ret = true;
        return ret;
    }
}
