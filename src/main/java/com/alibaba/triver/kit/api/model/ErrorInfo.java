/*
 * Mutable description of an error screen, with title texts, code, message, logo and button
 * settings. The button's action is one of three enum values, each carrying a matching lowercase
 * string.
 */
package com.alibaba.triver.kit.api.model;

public class ErrorInfo {

    public String errorTitle;
    public String subTitle;
    public String errorCode;
    public String errorMsg;
    public String errorLogo;
    public String buttonText;
    public buttonActionType buttonAction;
    public String buttonUrl;
    public String guideTipUrl;
    public String buttonType;
    public String guideTip;

    public ErrorInfo() {

    }
    /**
     * Leaves the button, guide-tip and button-type fields at null.
     */
    public ErrorInfo(String errorTitle, String subTitle, String errorCode, String errorMsg, String errorLogo) {
        this.errorTitle = errorTitle;
        this.subTitle = subTitle;
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        this.errorLogo = errorLogo;
    }

    public enum buttonActionType {
        refresh("refresh"),back("back"),update("update");


        String mAction;

        buttonActionType(String action) {
            mAction = action;
        }

        /**
         * Returns the string passed to the constructor, which matches the constant's own name; for
         * example, back gives "back".
         */
        public String getAction() {
            return mAction;
        }
    }

}
