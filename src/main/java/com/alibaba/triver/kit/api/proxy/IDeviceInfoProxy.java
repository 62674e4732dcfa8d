package com.alibaba.triver.kit.api.proxy;

import com.alibaba.ariver.kernel.common.Proxiable;

/**
 * Both values are plain ints; their ranges come from the implementation.
 */
public interface IDeviceInfoProxy extends Proxiable {

    /**
     * device score
     *
     * @return
     */
    int getDeviceScore();

    /**
     * device level
     *
     * @return
     */
    int getDeviceLevel();
}
