package com.alibaba.alibcprotocol.callback;

import java.util.Map;

// Stand-in for the Baichuan protocol's CpsCommitCallback: the result of a taoke (CPS) link conversion.
public interface CpsCommitCallback {
    void onSuccess(Map<String, String> data);

    void onFail(String errorCode, String errorMessage);
}
