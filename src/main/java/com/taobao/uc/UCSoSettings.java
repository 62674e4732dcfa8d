/*
 * Holds one shared set of download addresses for the web core, which the host fills through
 * chained setters. Every address starts empty and the thick flag starts as the text "false". No
 * setter touches the x86 debug address, the player address or that flag, so those can only be
 * written as public fields.
 */
package com.taobao.uc;

/**
 * The addresses the UC web core is downloaded from, by build (release or debug) and ABI, as the host
 * sets them, and whether the core is thickly integrated.
 */
public class UCSoSettings {
    private static final UCSoSettings INSTANCE = new UCSoSettings();

    public String UC_CORE_URL_32 = "";
    public String UC_CORE_URL_64 = "";
    public String UC_CORE_URL_DEBUG_32 = "";
    public String UC_CORE_URL_DEBUG_64 = "";
    public String UC_CORE_URL_DEBUG_X86 = "";
    public String UC_PLAYER_URL = "";
    public String UC_CORE_THICK = "false";

    public static UCSoSettings getInstance() {
        return INSTANCE;
    }

    /**
     * Each setter overwrites its field, even with empty or null, and returns the singleton so
     * calls can be chained.
     */
    public UCSoSettings setUCCoreRelease32(String url) {
        UC_CORE_URL_32 = url;
        return this;
    }

    public UCSoSettings setUCCoreRelease64(String url) {
        UC_CORE_URL_64 = url;
        return this;
    }

    public UCSoSettings setUCCoreDebug32(String url) {
        UC_CORE_URL_DEBUG_32 = url;
        return this;
    }

    public UCSoSettings setUCCoreDebug64(String url) {
        UC_CORE_URL_DEBUG_64 = url;
        return this;
    }
}
