package com.alibaba.baichuan.trade.common.mtop;

// Stand-in for the Baichuan trade SDK's NetworkRequestListener.
public interface NetworkRequestListener {
    void onSuccess(int actionType, NetworkResponse response);

    void onError(int actionType, NetworkResponse response);
}
