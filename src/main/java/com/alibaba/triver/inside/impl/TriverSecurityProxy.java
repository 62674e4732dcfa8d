/*
 * Encrypts and decrypts strings through the Security Guard static data encryption component, which
 * is fetched from the application context on each call. Both directions pass the same numeric mode
 * and the same key name. Empty input, a missing manager or component, and any exception all yield
 * null, and only exceptions are logged.
 */
package com.alibaba.triver.inside.impl;

import android.text.TextUtils;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.triver.kit.api.proxy.ISecurityProxy;
import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.alibaba.wireless.security.open.staticdataencrypt.IStaticDataEncryptComponent;

public class TriverSecurityProxy implements ISecurityProxy {
    private static final String LOG_TAG = "Triver:SecurityProxy";

    /**
     * Returns the plain text for the given ciphertext. Callers must treat null as failure, because
     * null covers empty input, an unavailable component and a thrown exception alike.
     */
    @Override
    public String decryptString(String originData) {
        if (TextUtils.isEmpty(originData)) {
            return null;
        }
        try {
            SecurityGuardManager securityGuardManager = SecurityGuardManager.getInstance(RVProxy.get(
                    RVEnvironmentService.class).getApplicationContext());
            // Each lookup is checked for null, and a missing piece ends the call with null rather
            // than an exception.
            if (securityGuardManager == null) {
                return null;
            }
            IStaticDataEncryptComponent staticDataEncryptComp = securityGuardManager.getStaticDataEncryptComp();
            if (staticDataEncryptComp == null) {
                return null;
            }
            return staticDataEncryptComp.staticSafeDecrypt(16, "rap_code_key", originData, null);
        } catch (Exception e){
            RVLogger.e(LOG_TAG, "decryptString error", e);
            return null;
        }
    }

    /**
     * Mirror of decryptString using staticSafeEncrypt. Null or empty input returns null without
     * touching Security Guard.
     */
    @Override
    public String encryptString(String originString) {
        if (TextUtils.isEmpty(originString)) {
            return null;
        }
        try {
            SecurityGuardManager securityGuardManager = SecurityGuardManager.getInstance(RVProxy.get(
                    RVEnvironmentService.class).getApplicationContext());
            if (securityGuardManager == null) {
                return null;
            }
            IStaticDataEncryptComponent staticDataEncryptComp = securityGuardManager.getStaticDataEncryptComp();
            if (staticDataEncryptComp == null) {
                return null;
            }
            return staticDataEncryptComp.staticSafeEncrypt(16, "rap_code_key", originString, null);
        } catch (Exception e) {
            RVLogger.e(LOG_TAG, "encryptString error", e);
            return null;
        }
    }
}
