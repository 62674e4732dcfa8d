package com.alibaba.triver.basic.result;

/**
 * The int STATUS_* codes and the string codes are separate sets. Fields declared without modifiers
 * are package-private instance fields, not static constants, so they need an instance and are
 * visible only inside this package.
 */
public class ResultCode {
    /**
     * 表示失败。与下面的 STATUS_OK/ STATUS_PROCESSING 一起组成返回值 result 的结果码
     */
    public static final int STATUS_FAIL = -1;
    /**
     * 表示成功。与 STATUS_FAIL/ STATUS_PROCESSING 一起组成返回值 result 的结果码
     */
    public static final int STATUS_OK = 1;
    /**
     * 表示处理中。与上面的 STATUS_OK/ STATUS_FAIL 一起组成返回值 result 的结果码
     */
    public static final int STATUS_PROCESSING = 2;
    /**
     * 成功代码
     */
    public static final String SUCCESS = "success";
    /**
     * 失败（wap 接口范围：跳转到了本地页面）
     */
    String FAIL_WAP_H5_URL = "fail_wap_h5_url"; 																							  //$NON-NLS-1$

    /**
     * 失败（wap 接口范围：收不到广播）
     */
    String FAIL_BROADCAST_ALIPAY_RESULT = "fail_broadcast_alipay_result";															 //$NON-NLS-1$

    /**
     * 密码验证失败
     */
    public static final String FAIL_PAY_PASSWORD_VALIDATE = "fail_pay_passwrd_validate";         												//$NON-NLS-1$

    /**
     * H5 支付时跳转到了其它 URL
     */
    public static final String FAIL_JUMP_OTHER_URL = "fail_jump_other_url";      																	//$NON-NLS-1$

    /**
     * 失败
     */
    public static final String FAIL_UNSUCCESS = "fail_unsuccess";              																			//$NON-NLS-1$

    /**
     * 错误（没有传入参数）
     */
    String ERROR_NO_PARAMS = "error_no_params";                                                   											   //$NON-NLS-1$

    /**
     * 错误
     */
    String ERROR_UNKNOWN = "error_unknown";      																									   //$NON-NLS-1$

    /**
     * 未收到广播 (wap 调原生遇到的问题)
     */
    String ERROR_WAP_NOT_BROADCAST = "error_wap_not_broadcast";                                                     			 //$NON-NLS-1$

    /**
     * 支付错误
     */
    public static final String ERROR_ALIPAY_CALLBACK_RESULT = "error_alipay_callback_result"; 													//$NON-NLS-1$

    /**
     * 支付错误（未知的回调动作）
     */
    public static final String ERROR_ALIPAY_CALLBACK_UNKNOWN_ACTION = "error_alipay_callback_unknown_action";									 //$NON-NLS-1$
}
