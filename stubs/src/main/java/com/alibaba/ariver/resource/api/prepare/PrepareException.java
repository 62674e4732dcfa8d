package com.alibaba.ariver.resource.api.prepare;

// Stand-in for the mini-app kernel's PrepareException: preparing an app failed, with the step's error code.
public class PrepareException extends Exception {
    private final String code;

    public PrepareException(String code, String message) {
        this(code, message, null);
    }

    public PrepareException(String code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
