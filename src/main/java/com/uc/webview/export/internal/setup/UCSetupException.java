/*
 * A checked exception that carries an integer error code beside the message, read back through
 * errCode().
 */
package com.uc.webview.export.internal.setup;

/**
 * A web core setup failure, with the core's error code.
 */
public class UCSetupException extends Exception {
    private final int errCode;

    public UCSetupException(int errCode, String message) {
        super(message);
        this.errCode = errCode;
    }

    public int errCode() {
        return errCode;
    }
}
