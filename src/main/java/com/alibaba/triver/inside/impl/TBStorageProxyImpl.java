/*
 * Stores key-value data in one multi-process SharedPreferences file, keyed by name, with each
 * value encrypted by the SecurityGuard dynamic-data encrypt component; a plaintext in-memory map
 * serves as a fallback. Reads try the preferences first. When nothing is there, a value still held
 * in the older SecurityGuard data store is moved across: decoded from JSON, encrypted into
 * preferences and removed from the old store. reload, run by the constructor, reopens the
 * preferences and empties the map, so the map only holds values written since the last reload.
 */
package com.alibaba.triver.inside.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.storage.KVStorageProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.proxy.IConfigProxy;
import com.alibaba.triver.kit.api.proxy.IReloadable;
import com.alibaba.wireless.security.open.SecException;
import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.alibaba.wireless.security.open.dynamicdataencrypt.IDynamicDataEncryptComponent;
import com.alibaba.wireless.security.open.dynamicdatastore.IDynamicDataStoreComponent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TBStorageProxyImpl implements KVStorageProxy, IReloadable {

    private static final String SP_NAME = "tbSecStorageSP";

    private static final String TAG = "SecurityStoreImpl";

    private SharedPreferences prefs;

    /**
     * Holds plaintext values from putString. getString consults it only when the preferences path
     * yields null, for example when encryption or preferences were unavailable and the encrypted
     * write was skipped.
     */
    private Map<String, String> cache = new ConcurrentHashMap<>();

    public TBStorageProxyImpl() {
        super();
        reload();
    }

    @Override
    public void putString(String appId, String name, String value) {
        putSecureString(name, value);
        // The map is updated even when the encrypted write failed, so a later read in this process
        // still finds the value.
        cache.put(name, value);
    }

    @Override
    public String getString(String appId, String name) {
        String securityString = getSecureString(name);
        if(securityString == null) {
            securityString = cache.get(name);
        }
        return securityString;
    }

    @Override
    public void remove(String appId, String name) {
        removeString(name);
    }

    @Override
    public void clear(@NonNull String appId) {
        // deleteSharedPreferences needs API 24, so on older devices only the in-memory map is
        // emptied and the file keeps its entries.
        if (Build.VERSION.SDK_INT >= 24) {
            Context context = RVProxy.get(RVEnvironmentService.class).getApplicationContext();
            if (context != null) {
                if (prefs != null) {
                    // The entries are cleared through the open instance before the file itself is
                    // deleted.
                    prefs.edit().clear().commit();
                }
                context.deleteSharedPreferences(SP_NAME);
            }
        }
        cache.clear();
    }

    private String getSecureString(String secname) {
        try {
            if (prefs == null) {
                RVLogger.w(TAG, "sharepreference is null");
                return null;
            }

            SecurityGuardManager sgMgr = SecurityGuardManager.getInstance(RVProxy.get(RVEnvironmentService.class).getApplicationContext());
            if (null == sgMgr) {
                RVLogger.w(TAG, "sgMgr is null" + RVProxy.get(RVEnvironmentService.class).getApplicationContext());
                return null;
            }
            IDynamicDataEncryptComponent ddpComp = sgMgr.getDynamicDataEncryptComp();
            if (null == ddpComp) {
                RVLogger.w(TAG, "ddpComp is null");
                return null;
            }

            // If we find encrypted string in sharedpreferences,
            // decrypt and return directly.
            String encryptString = prefs.getString(secname, "");
            if (!TextUtils.isEmpty(encryptString)) {
                return ddpComp.dynamicDecryptDDp(encryptString);
            }

            // If there is no encrypted string in sharedpreferences
            // we will find data from SG
            // then we will push it into sharedpreferences
            // the then we will remove it from SG
            // we also provide a swicth to forbid this if needed.
            if ("true".equals(RVProxy.get(IConfigProxy.class).getConfigsByGroupAndName(
                    "triver_common_config", "kvStoreDowngradeClose", ""))) {
                RVLogger.w(TAG, "close downgrade is null");
                return null;
            }

            IDynamicDataStoreComponent ddsComp = sgMgr.getDynamicDataStoreComp();
            if (null == ddsComp) {
                RVLogger.w(TAG, "ddsComp is null");
                return null;
            }
            String securityStr = null;
            // ddsKey records which key actually held the value, so the removal below targets the
            // same entry.
            String ddsKey = secname;
            try {
                securityStr = ddsComp.getStringDDpEx(secname, 0);
            } catch (SecException e) {
                // A SecException on the plain name triggers one retry with the legacy key form. A
                // SecException from that retry falls to the outer catch, which returns null.
                ddsKey = buildLegacyKey(secname);
                securityStr = ddsComp.getStringDDpEx(ddsKey, 0);
            }

            if (!TextUtils.isEmpty(securityStr)) {
                // Old-store values are JSON text, so the quoted string is parsed back to its plain
                // form before being re-encrypted under secname, not under the legacy key.
                String legacyValue = (String) JSONObject.parseObject(securityStr, String.class);
                // Move the value into sharedpreferences and remove it from SG.
                prefs.edit().putString(secname, ddpComp.dynamicEncryptDDp(legacyValue)).apply();
                // After this removal the value lives only in preferences, so the next read takes
                // the decrypt path and the move runs once per key.
                ddsComp.removeStringDDpEx(ddsKey, 0);
                return legacyValue;
            }
            return null;
        } catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));
            return null;
        }
    }

    private void putSecureString(String secname, String value) {
        try {
            SecurityGuardManager sgMgr = SecurityGuardManager.getInstance(RVProxy.get(RVEnvironmentService.class).getApplicationContext());
            if (null == sgMgr) {
                RVLogger.w(TAG, "sgMgr is null" + RVProxy.get(RVEnvironmentService.class).getApplicationContext());
                return;
            }
            IDynamicDataEncryptComponent ddpComp = sgMgr.getDynamicDataEncryptComp();
            if (null == ddpComp) {
                RVLogger.w(TAG, "ddpComp is null");
                return;
            }
            if (prefs == null) {
                RVLogger.w(TAG, "sharepreference is null");
                return;
            }
            // apply writes asynchronously; putString caches the plaintext right after this call
            // returns.
            prefs.edit().putString(secname, ddpComp.dynamicEncryptDDp(value)).apply();
        } catch (Exception ex) {
            RVLogger.e("CacheUtils", "put security cache exception", ex);
        }
    }

    /**
     * Removes only from preferences and the map; the older SecurityGuard store is not touched
     * here.
     */
    private void removeString(String secname) {
        if (null != prefs) {
            prefs.edit().remove(secname).apply();
        }
        cache.remove(secname);
    }

    @Override
    public void reload() {
        Context context = RVProxy.get(RVEnvironmentService.class).getApplicationContext();
        if (context != null) {
            prefs = context.getSharedPreferences(SP_NAME, Context.MODE_MULTI_PROCESS);
        }
        cache.clear();
    }

    /**
     * Splits on underscores and rebuilds the legacy key from the first two parts plus the full
     * key: "a_b_c" gives "a_appid_b_key_a_b_c". A key with no underscore, or one like "a_" whose
     * trailing empty part split drops, is returned unchanged.
     */
    private String buildLegacyKey(String key) {
        String[] spilts = key.split("_");
        if (spilts.length >= 2) {
            return spilts[0] + "_appid_" + spilts[1] + "_key_" + key;
        } else {
            return key;
        }
    }

}
