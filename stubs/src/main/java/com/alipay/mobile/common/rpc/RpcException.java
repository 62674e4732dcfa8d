package com.alipay.mobile.common.rpc;

// Stand-in for the mobile gateway client's RPC failure with its result code.
public class RpcException extends RuntimeException {
    private final int code;

    public RpcException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
