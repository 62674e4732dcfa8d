/*
 * Tells the permission layer to skip an app's permission check whenever the boolean config
 * h5_jsapi_permission is true; it defaults to false, so checks run when the key is absent.
 */
package com.alibaba.triver.extensions;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVConfigService;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.permission.api.extension.IgnorePermissionPoint;

public class IgnorePermissionPointImpl implements IgnorePermissionPoint {
    private static String TAG = "AriverPermission:" + IgnorePermissionPointImpl.class.getSimpleName();

    @Override
    public boolean ignoreAppPermission(String accessor) {
        RVConfigService configService = RVProxy.get(RVConfigService.class);
        // The accessor argument only appears in the debug log; the result depends on the config
        // alone.
        boolean isDebugPermissionClose = configService.getConfigBoolean("h5_jsapi_permission", false);
        if (isDebugPermissionClose) {
            //调试接口不需要鉴权时，跳过
            RVLogger.d(TAG, "accessor" + accessor +" debug app permission check switch is close");
            return true;
        }
        return false;
    }

    @Override
    public void onInitialized() {

    }

    @Override
    public void onFinalized() {

    }
}
