package com.alibaba.ariver.remotedebug.utils;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.kernel.common.utils.RVLogger;

import java.util.Map;

// Stand-in for the kernel's remote-debug storage sync: there is no debug console to send the
// storage to, so it is only logged.
public class RemoteDebugStorageHelper {
    public static void syncStorage(Page page, Map<String, ?> storage) {
        RVLogger.d("RemoteDebugStorageHelper", "storage of " + (page == null ? null : page.getPageURI())
                + ": " + (storage == null ? 0 : storage.size()) + " keys");
    }
}
