/*
 * Fields filled by fastjson from each element of a channel's result array.
 */
package com.alibaba.triver.appinfo.channel;

import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.fastjson.JSONObject;

/**
 * An app info as a channel answers it: the app model plus whether the app may open and, if not, what the error page shows.
 */
public class TriverAppModel extends AppModel {
    /**
     * Defaults to true, so an element that does not carry the field counts as an app that may
     * open.
     */
    public boolean success = true;
    public String errorCode;
    public String errorMsg;
    public JSONObject extInfo;
    public String errorInfo;
    public String errorSubInfo;
    public String errorLogo;
    public String buttonText;
    public String buttonUrl;
    public String buttonType;
    public String downgradeUrl;
    public String guideTip;
    public String guideTipUrl;
}
