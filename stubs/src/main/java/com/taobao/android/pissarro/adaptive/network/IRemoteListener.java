package com.taobao.android.pissarro.adaptive.network;

// Stand-in for the Pissarro image picker's network listener.
public interface IRemoteListener {
    void onSuccess(String response);

    void onError(String code, String message);
}
