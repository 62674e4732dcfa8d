/*
 * Holds three regular expressions, each anchored at the start and ending in .*, to be tested
 * against whole URL strings.
 */
package com.alibaba.alibctriver.constant;

/**
 * URLs that a Taobao client opens as they are (item, shop and taoke pages), so a jump to them needs no conversion first.
 */
public class UrlPatterns {
    /**
     * The scheme group is optional, so http, https and protocol-relative forms all match. The shop
     * pattern also allows digits after "shop" and an optional mobile subdomain.
     */
    public static final String[] APPLINK_PATTERNS = {
            "^(https?:)?//(item\\.taobao\\.com/item\\.htm|detail\\.(m\\.)?tmall\\.com/item\\.htm|h5\\.m\\.taobao\\.com/awp/core/detail\\.htm).*",
            "^(https?:)?//(shop\\d*\\.(m\\.)?taobao\\.com|\\w+\\.(m\\.)?tmall\\.com/shop).*",
            "^(https?:)?//(s\\.click|uland)\\.taobao\\.com/.*"
    };
}
