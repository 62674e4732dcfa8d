/*
 * A plain holder; dataDir stays null until a caller sets it.
 */
package com.uc.webview.export.internal.setup;

/**
 * Where a loaded UC core package lives: its data directory.
 */
public class UCMPackageInfo {
    public String dataDir;
}
