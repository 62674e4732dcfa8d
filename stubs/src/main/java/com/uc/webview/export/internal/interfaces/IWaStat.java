package com.uc.webview.export.internal.interfaces;

// Stand-in for the UC core's statistics: counts nothing.
public interface IWaStat {
    class WaStat {
        public static void stat(String key) {
        }
    }
}
