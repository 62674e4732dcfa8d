package com.taobao.tao.remotebusiness;

import mtopsdk.mtop.domain.BaseOutDo;
import mtopsdk.mtop.domain.MtopResponse;

// Stand-in for the API gateway SDK's IRemoteBaseListener: the answer of MtopBusiness.startRequest.
public interface IRemoteBaseListener {
    void onSuccess(int requestType, MtopResponse response, BaseOutDo outDo, Object context);

    /** A business failure of the API. */
    void onError(int requestType, MtopResponse response, Object context);

    /** A failure of the gateway or the network (codes ANDROID_SYS_* and FAIL_SYS_*). */
    void onSystemError(int requestType, MtopResponse response, Object context);
}
