package com.alipay.mobile.jsengine;

// Stand-in for the JS engine's Delegate: what the host tells the engine (where the web core library is).
public interface Delegate {
    String getWebViewCoreSoPath();

    void unzipWebViewCoreSo();
}
