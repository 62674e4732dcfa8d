package com.alibaba.wireless.security.open;

import android.content.Context;

import com.alibaba.wireless.security.open.dynamicdataencrypt.IDynamicDataEncryptComponent;
import com.alibaba.wireless.security.open.dynamicdatastore.IDynamicDataStoreComponent;
import com.alibaba.wireless.security.open.staticdataencrypt.IStaticDataEncryptComponent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// Stand-in for the security guard: plain components that keep data as given (no encryption, an in-memory store).
public class SecurityGuardManager {
    private static SecurityGuardManager instance;

    /**
     * Values live only in this map, so they are lost when the process ends, unlike the security
     * guard's dynamic data store, which keeps them on the device; the flag arguments are ignored.
     */
    private final Map<String, String> store = new ConcurrentHashMap<>();

    public static synchronized SecurityGuardManager getInstance(Context context) {
        if (instance == null) {
            instance = new SecurityGuardManager();
        }
        return instance;
    }

    public IDynamicDataEncryptComponent getDynamicDataEncryptComp() {
        return new IDynamicDataEncryptComponent() {
            @Override
            public String dynamicEncryptDDp(String input) {
                return input;
            }

            @Override
            public String dynamicDecryptDDp(String input) {
                return input;
            }
        };
    }

    public IDynamicDataStoreComponent getDynamicDataStoreComp() {
        return new IDynamicDataStoreComponent() {
            @Override
            public String getStringDDpEx(String key, int flag) throws SecException {
                return key == null ? null : store.get(key);
            }

            @Override
            public boolean putStringDDpEx(String key, String value, int flag) throws SecException {
                if (key == null || value == null) {
                    return false;
                }
                store.put(key, value);
                return true;
            }

            @Override
            public void removeStringDDpEx(String key, int flag) throws SecException {
                if (key != null) {
                    store.remove(key);
                }
            }
        };
    }

    public IStaticDataEncryptComponent getStaticDataEncryptComp() {
        return new IStaticDataEncryptComponent() {
            @Override
            public String staticSafeEncrypt(int mode, String key, String input, String authCode) {
                return input;
            }

            @Override
            public String staticSafeDecrypt(int mode, String key, String input, String authCode) {
                return input;
            }
        };
    }
}
