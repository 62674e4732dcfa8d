/*
 * Returns fixed answers for the common-ability proxy: null for the clipboard handler and the
 * add-contact dialog, "middle" for device performance, root-status permission granted for every
 * app id, "cn" for the language and 16 for the font size.
 */
package com.alibaba.triver.inside.impl.commonability;

import android.text.TextUtils;

import com.alibaba.ariver.commonability.device.jsapi.contact.b;
import com.alibaba.ariver.commonability.device.proxy.RVCommonAbilityProxy;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;

public class TRCommonAbilityProxyImpl implements RVCommonAbilityProxy {
    @Override
    public com.alibaba.ariver.commonability.device.jsapi.clipboard.a getClipboardTextHandler() {
        return null;
    }

    @Override
    public b getAddPhoneContactDialog() {
        return null;
    }

    @Override
    public String getDevicePerformance() {
        return "middle";
    }

    @Override
    public boolean hasRootStatusPermission(String appId) {
        return true;
    }

    @Override
    public String getLocalLanguage() {
        return "cn";
    }

    @Override
    public String getAppAlias() {
        // The app name comes from the environment service. A null or empty name becomes "", so
        // callers never get null.
        String appName = RVProxy.get(RVEnvironmentService.class).getAppName();
        if (TextUtils.isEmpty(appName)) {
            appName = "";
        }
        return appName;
    }

    @Override
    public float getFontSizeSetting() {
        return 16;
    }
}
