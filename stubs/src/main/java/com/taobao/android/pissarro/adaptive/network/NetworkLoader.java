package com.taobao.android.pissarro.adaptive.network;

// Stand-in for the Pissarro image picker's pluggable network loader.
public interface NetworkLoader {
    void sendRequest(Request request, IRemoteListener listener);
}
