/*
 * Carries one error log record: errorMsg, subType, pageName and errorCode on top of LogInfo's
 * fields. toString prints every field except timeStamp.
 */
package com.alibaba.triver.utils;

public class ErrorLogInfo extends LogInfo {

    public String errorMsg;

    public String subType;

    public String pageName;

    public String errorCode;

    @Override
    public String toString() {
        return "ErrorLogInfo{" +
                "errorMsg='" + errorMsg + '\'' +
                ", subType='" + subType + '\'' +
                ", appId='" + appId + '\'' +
                ", pageName='" + pageName + '\'' +
                ", processName='" + processName + '\'' +
                ", ext='" + ext + '\'' +
                ", errorCode='" + errorCode + '\'' +
                '}';
    }
}
