package com.alibaba.ariver.kernel.common.rpc;

// Stand-in for the mini-app kernel's RPC failure: the cause and the gateway's code.
public class RVRpcException extends RuntimeException {
    private final int code;

    public RVRpcException(Throwable cause, int code) {
        super(cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
