package com.uc.webview.export.extension;

// Stand-in for the UC web core's UCExtension: the core's extra interface (absent on the stand-in core).
public class UCExtension {
    private UCClient mClient;

    public void setClient(UCClient client) {
        mClient = client;
    }

    public UCClient getClient() {
        return mClient;
    }

    public boolean ignoreTouchEvent() {
        return false;
    }
}
