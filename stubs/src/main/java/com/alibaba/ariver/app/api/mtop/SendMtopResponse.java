package com.alibaba.ariver.app.api.mtop;

// Stand-in for the kernel's gateway (mtop) response: success, the body bytes and the error code/message.
public class SendMtopResponse {
    public boolean success;
    public byte[] data;
    public String errorCode;
    public String errorMsg;
}
