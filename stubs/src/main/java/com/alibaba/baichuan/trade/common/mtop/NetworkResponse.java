package com.alibaba.baichuan.trade.common.mtop;

import java.util.Map;

// Stand-in for the Baichuan trade SDK's NetworkResponse: the answer of a trade service call.
public class NetworkResponse {
    public Map<String, Object> data;
    public String errorCode;
    public String errorMsg;
}
