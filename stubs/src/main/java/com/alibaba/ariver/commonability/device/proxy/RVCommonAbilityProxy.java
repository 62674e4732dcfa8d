package com.alibaba.ariver.commonability.device.proxy;

import com.alibaba.ariver.commonability.device.jsapi.clipboard.a;
import com.alibaba.ariver.commonability.device.jsapi.contact.b;
import com.alibaba.ariver.kernel.common.Proxiable;

// Stand-in for the mini-app kernel's device ability proxy: the host's answers for clipboard, contacts and device facts.
public interface RVCommonAbilityProxy extends Proxiable {
    a getClipboardTextHandler();

    b getAddPhoneContactDialog();

    String getDevicePerformance();

    boolean hasRootStatusPermission(String appId);

    String getLocalLanguage();

    String getAppAlias();

    float getFontSizeSetting();
}
