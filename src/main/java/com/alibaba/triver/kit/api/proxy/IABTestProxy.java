package com.alibaba.triver.kit.api.proxy;

import com.alibaba.ariver.kernel.common.Proxiable;

/**
 * Lookup order per the method doc: AB test value, then settings under fallbackKey, then
 * defaultValue.
 */
public interface IABTestProxy extends Proxiable {

    /**
     * Get AB test or Settings value
     *
     * @param group        ABTest group
     * @param key          ABTest package key, also StartParams key
     * @param defaultValue Default Value when no value return
     * @param fallbackKey  is ABTest miss, use fallback key get data from settings
     * @return value
     */
    String getABTestValue(String group, String key, String defaultValue, String fallbackKey);
}
