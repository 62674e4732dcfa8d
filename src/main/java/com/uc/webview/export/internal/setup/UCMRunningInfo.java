/*
 * A plain holder whose package info stays null until assigned.
 */
package com.uc.webview.export.internal.setup;

/**
 * The UC core package that is loaded and running.
 */
public class UCMRunningInfo {
    public UCMPackageInfo ucmPackageInfo;
}
