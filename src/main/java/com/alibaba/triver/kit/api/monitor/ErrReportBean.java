/*
 * Mutable record of one error report, with classification strings, three positional arguments, an
 * extra string map, detail, version, and the thread and throwable involved.
 */
package com.alibaba.triver.kit.api.monitor;

import java.util.Map;

public class ErrReportBean {

    public String aggregationType;

    public String arg1;

    public String arg2;

    public String arg3;

    public Map<String, String> args;

    public String errorAggregationCode;

    public String errorDetail;

    public String errorId;

    public String errorType;

    public Thread thread;

    public Throwable throwable;

    public String version;
}
