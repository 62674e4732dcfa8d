/*
 * Reads a payment result from an Intent's string extras into public fields and builds resultJson
 * from result, memo and resultStatus. The values are placed between quotes without escaping, so a
 * missing extra appears as the text null, for example {"result":"null",...}.
 */
package com.alibaba.triver.basic.result;

import android.content.Intent;

import com.alibaba.ariver.kernel.common.utils.RVLogger;

/**
 * Wap支付返回结果变量
 */
public class PayResult {

	public String resultStatus;
	public String memo;
	public String result;
	public String resultJson;
	public String openTime;
	public String extendInfo;
	public String extraInfo;

	public PayResult(Intent resultIntent) {
	    try {
            // In resultJson, resultStatus is written under the key code.
            resultStatus = resultIntent.getStringExtra("resultStatus");
            memo = resultIntent.getStringExtra("memo");
            result = resultIntent.getStringExtra("result");
            openTime = resultIntent.getStringExtra("openTime");
            extendInfo = resultIntent.getStringExtra("extendInfo");

            // 拼装返回结果的JSON字符串
            resultJson = "{" + "\"result\":" + "\"" + result + "\"" + ","
                    + "\"memo\":" + "\"" + memo + "\""
                    + "," + "\"code\":" + "\"" + resultStatus + "\"" + "}";
        } catch (Exception e) {
            // A null Intent throws inside the try; every field stays null and a warning is logged.
            RVLogger.w(PayResult.class.getSimpleName(), "Result parse error!=" + e.getMessage());
        }
    }
}
