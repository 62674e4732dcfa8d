/*
 * A generic pair of callbacks through which AsyncRequestClient reports either the decoded success
 * body or the failure details.
 */
package com.alibaba.triver.kit.api.network;

/**
 * The answer of an {@link AsyncRequestClient} request: the parsed success body, or the error code,
 * message and parsed failure body.
 */
public interface CommonListener<S, F> {
    void onSuccess(S data);

    void onFailure(String errorCode, String errorMsg, F data);
}
