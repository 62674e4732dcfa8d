package com.taobao.phenix.compat;

// Stand-in for Phenix's Taobao scheduler set-up: the stand-in loads on its own threads.
public class TBScheduler4Phenix {
    public static void setupScheduler(boolean useNewThreadModel, boolean enableMergeMode) {
    }
}
