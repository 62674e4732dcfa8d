/*
 * Declares a proxy contract that answers whether an event, identified by type, sub-type, sampler
 * and extra value, falls inside sampling.
 */
package com.alibaba.triver.open.proxy;

import com.alibaba.ariver.kernel.common.Proxiable;

/**
 * monitor proxy
 */
public interface IMonitorProxy extends Proxiable {
    boolean hitSampling(String type, String subType, String sampler, String extend);
}
