package com.ut.mini;

// Stand-in for the user-track SDK's page status flags.
public enum UTPageStatus {
    UT_H5_IN_WebView
}
