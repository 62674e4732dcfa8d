package com.alibaba.alibcprotocol.base;

// Stand-in for the Baichuan protocol's AlibcProtocolConstant: the URL patterns that get special handling.
public class AlibcProtocolConstant {
    /** Taobao Union (taoke) links, opened straight through app link. */
    public static final String[] TUNION_URL_PATTERNS = {"^(https?:)?//(s\\.click|uland)\\.taobao\\.com/.*"};
    /** s.click links, resolved by the sclick service before jumping. */
    public static final String[] SCLICK_URL_PATTERNS = {"^(https?:)?//s\\.click\\.taobao\\.com/.*"};
}
