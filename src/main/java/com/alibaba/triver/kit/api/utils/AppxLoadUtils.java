/*
 * Looks up the appx framework package in the process-wide GlobalPackagePool by a fixed app id.
 */
package com.alibaba.triver.kit.api.utils;

import com.alibaba.ariver.resource.api.content.ResourcePackage;
import com.alibaba.ariver.resource.content.GlobalPackagePool;

/**
 * Access to the appx framework package that the preload keeps in the global package pool.
 */
public class AppxLoadUtils {

    /**
     * The key passed to GlobalPackagePool.getPackage when asking for the appx package.
     */
    public static final String APPX_APP_ID = "66666692";

    /**
     * The appx package held in memory, or null when it has not been loaded yet.
     */
    public static ResourcePackage getAppxPackageFromRAM() {
        return GlobalPackagePool.getInstance().getPackage(APPX_APP_ID);
    }
}
