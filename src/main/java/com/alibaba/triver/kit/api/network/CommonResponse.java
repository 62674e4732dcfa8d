/*
 * A plain mutable holder filled by SyncRequestClient.execute, which sets only the fields that
 * match the success flag.
 */
package com.alibaba.triver.kit.api.network;

/**
 * The outcome of one request: successData on success, otherwise the error code, message and the decoded error body.
 */
public class CommonResponse<S, E> {
    public boolean success;
    public S successData;
    public E errorData;
    public String errorCode;
    public String errorMsg;
}
