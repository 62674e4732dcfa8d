/*
 * Serializable bean for one subscription domain. It holds an identifying key, authorization title
 * and permission text, an access token and valid time, an app logo and name, a tip label, a
 * status, and the resource items under the domain. Every field is private and reached only through
 * a plain getter and setter pair that does no validation.
 */
package com.alibaba.triver.kit.api.model;

import java.io.Serializable;
import java.util.List;

public class SubscribeDomainItemModel implements Serializable{

    /**
     * domainKey stays null until setDomainKey is called; nothing here derives it from the other
     * fields.
     */
    private String domainKey;

    private String authTitle;
    private String domainName;
    private String authPermission;
    /**
     * setResourceItems stores the given list itself and getResourceItems hands back that same
     * list, so edits through either reference are shared.
     */
    private List<SubscribeResouceItemModel> resourceItems;
    /**
     * The access token and valid time are kept as raw strings, and no method parses or checks
     * them.
     */
    private String accessToken;
    private String validTime;
    /**
     * keepSelection and showKeepSelection both start false, and neither setter changes the other.
     */
    private boolean keepSelection;

    private String appLogo;

    private String appName;

    private String tipLabel;

    private boolean showKeepSelection;

    /**
     * status is a free string; SubscribeResouceItemModel defines "accept" and "reject" constants
     * for its own status field.
     */
    private String status;

    public String getTipLabel() {
        return tipLabel;
    }

    public void setTipLabel(String tipLabel) {
        this.tipLabel = tipLabel;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getValidTime() {
        return validTime;
    }

    public void setValidTime(String validTime) {
        this.validTime = validTime;
    }

    public String getAuthTitle() {
        return authTitle;
    }

    public void setAuthTitle(String authTitle) {
        this.authTitle = authTitle;
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public String getAuthPermission() {
        return authPermission;
    }

    public void setAuthPermission(String authPermission) {
        this.authPermission = authPermission;
    }

    public List<SubscribeResouceItemModel> getResourceItems() {
        return resourceItems;
    }

    public void setResourceItems(List<SubscribeResouceItemModel> resourceItems) {
        this.resourceItems = resourceItems;
    }

    public String getDomainKey() {
        return domainKey;
    }

    public void setDomainKey(String domainKey) {
        this.domainKey = domainKey;
    }

    public boolean isKeepSelection() {
        return keepSelection;
    }

    public void setKeepSelection(boolean keepSelection) {
        this.keepSelection = keepSelection;
    }

    public String getAppLogo() {
        return appLogo;
    }

    public void setAppLogo(String appLogo) {
        this.appLogo = appLogo;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public boolean isShowKeepSelection() {
        return showKeepSelection;
    }

    public void setShowKeepSelection(boolean showKeepSelection) {
        this.showKeepSelection = showKeepSelection;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
