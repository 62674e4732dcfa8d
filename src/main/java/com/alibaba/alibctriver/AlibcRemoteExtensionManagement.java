/*
 * Overrides the remote-extension check so that an extension action is treated as remote only in a
 * process that is neither the main process nor a component process, and only when the action
 * carries the remote annotation.
 */
package com.alibaba.alibctriver;

import com.alibaba.ariver.kernel.api.extension.Extension;
import com.alibaba.ariver.kernel.api.remote.internal.DefaultRemoteControlManagement;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.utils.ProcessUtils;

import java.lang.reflect.Method;

public class AlibcRemoteExtensionManagement extends DefaultRemoteControlManagement {

    /**
     * 非主进程且非组件进程时，按注解判断扩展是否在远程进程执行
     *
     * @param extension extension实例
     * @param action    方法
     * @return 是否为远程扩展，主进程或组件进程中为 false
     * @see Extension
     */
    @Override
    public boolean isRemoteExtension(Extension extension, Method action) {
        // The two process checks run first and short-circuit, so the annotation is inspected only
        // outside the main and component processes; a true result therefore always needs all three
        // conditions.
        return !ProcessUtils.isMainProcess() && !com.alibaba.alibcprotocol.utils.ProcessUtils.isComponentProcess(RVProxy.get(RVEnvironmentService.class).getApplicationContext()) && hasRemoteAnnotation(extension, action);
    }
}
