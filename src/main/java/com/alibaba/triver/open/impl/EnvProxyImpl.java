/*
 * Reports "AriverApp" as the app group in place of the inherited value.
 */
package com.alibaba.triver.open.impl;

public class EnvProxyImpl extends com.alibaba.triver.inside.impl.EnvProxyImpl {

    @Override
    public String getAppGroup() {
        return "AriverApp";
    }
}
