/*
 * Raw response holder with a success flag, a byte payload, and an error code and message.
 */
package com.alibaba.triver.kit.api.model;

public class ResponseDO {
    //接口结果,true成功
    public boolean success;
    //数据
    public byte[] data;
    //错误码
    public String errorCode;
    //错误信息
    public String errorMsg;
}
