/*
 * Serializable base record with the app id, extra text, a time stamp and the process name, shared
 * by error and flow logs.
 */
package com.alibaba.triver.utils;

import java.io.Serializable;

public class LogInfo implements Serializable {

    public String appId;

    public String ext;

    public long timeStamp;

    public String processName;  // 当前进程名字
}
