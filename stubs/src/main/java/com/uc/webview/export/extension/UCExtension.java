package com.uc.webview.export.extension;

// Stand-in for the UC web core's UCExtension: the core's extra interface; its client gives the page's embed views.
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
