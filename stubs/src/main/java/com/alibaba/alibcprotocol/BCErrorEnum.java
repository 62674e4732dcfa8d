package com.alibaba.alibcprotocol;

// Stand-in for the Baichuan protocol's BCErrorEnum: one bit of BC_LINK_CODE per launch event.
public enum BCErrorEnum {
    LIVE_CPS_LAUNCH(1),
    DETAIL_CPS_LAUNCH(1 << 1),
    PAGE_INTERCEPTOR_LAUNCH(1 << 2),
    JS_EXECUTE_ERROR_LAUNCH(1 << 3),
    PLUGIN_LOAD_ERROR_LAUNCH(1 << 4),
    APP_START_ERROR_LAUNCH(1 << 5);

    private final int value;

    BCErrorEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
