/*
 * Hooks app destruction to reset TRiverConstant.BC_LINK_CODE, so a value set while one app ran
 * does not outlive it.
 */
package com.alibaba.alibctriver.extensions;

import com.alibaba.alibcprotocol.TRiverConstant;
import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.point.app.AppDestroyPoint;

public class AlibcAppLifecycleExtension implements AppDestroyPoint {

    @Override
    public void onInitialized() {

    }

    @Override
    public void onFinalized() {

    }

    /**
     * Parsing the eight-digit string in base 2 yields 0.
     */
    @Override
    public void onAppDestroy(App app) {
        //重置TRiverConstant配置
        TRiverConstant.BC_LINK_CODE = Integer.parseInt("00000000", 2);
    }
}
