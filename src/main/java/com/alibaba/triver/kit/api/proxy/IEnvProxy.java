/*
 * Looks up environment values by key and reports the host app group.
 */
package com.alibaba.triver.kit.api.proxy;

import com.alibaba.ariver.kernel.common.Proxiable;

public interface IEnvProxy extends Proxiable {
    String ALIAPP = "AliApp";
    String ARIVERAPP = "AriverApp";

    String getEnvValue(String key);

    String getAppGroup();
}
