package com.alibaba.baichuan.trade.common.security;

// Stand-in for the Baichuan trade SDK's security guard: it decodes no item id (0 means "not decoded").
public class AlibcSecurityGuard {
    private static final AlibcSecurityGuard INSTANCE = new AlibcSecurityGuard();

    public static AlibcSecurityGuard getInstance() {
        return INSTANCE;
    }

    public Long analyseItemId(String itemId) {
        return 0L;
    }
}
