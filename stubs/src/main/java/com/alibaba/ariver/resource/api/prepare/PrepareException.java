package com.alibaba.ariver.resource.api.prepare;

// Stand-in for the mini-app kernel's PrepareException: preparing an app failed, with the step's error code and the step (stage) it failed in.
public class PrepareException extends Exception {
    private final String code;
    private String stage;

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

    public String getStage() {
        return stage;
    }

    public void setStage(String stage) {
        this.stage = stage;
    }
}
