package com.alibaba.ariver.resource.api.appinfo;

import java.util.Map;

// Stand-in for the mini-app kernel's UpdateAppException: an app info update failed, with a code, a message and extra fields.
public class UpdateAppException extends Exception {
    private final String code;
    private final Map<String, String> extras;

    public UpdateAppException(String code, String message) {
        this(code, message, null);
    }

    public UpdateAppException(String code, String message, Map<String, String> extras) {
        super(message);
        this.code = code;
        this.extras = extras;
    }

    public String getCode() {
        return code;
    }

    public Map<String, String> getExtras() {
        return extras;
    }
}
