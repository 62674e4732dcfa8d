package com.uc.webview.export.cyclone;

// Stand-in for the UC core's known exception: a failure with the core's error code.
public class UCKnownException extends RuntimeException {
    private final int errCode;

    public UCKnownException(int errCode, String message) {
        super(message);
        this.errCode = errCode;
    }

    public int errCode() {
        return errCode;
    }
}
