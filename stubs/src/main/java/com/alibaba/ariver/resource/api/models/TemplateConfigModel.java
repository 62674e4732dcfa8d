package com.alibaba.ariver.resource.api.models;

import com.fasterxml.jackson.annotation.JsonIgnore;

// Stand-in for the mini-app kernel's TemplateConfigModel: the template a template-based app is made from, as a bean.
public class TemplateConfigModel {
    private String appKey;
    private TemplateExtModel extModel;
    private String templateId;
    private String templateVersion;

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getTemplateVersion() {
        return templateVersion;
    }

    public void setTemplateVersion(String templateVersion) {
        this.templateVersion = templateVersion;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public TemplateExtModel getExtModel() {
        return extModel;
    }

    public void setExtModel(TemplateExtModel extModel) {
        this.extModel = extModel;
    }

    /** A template config names its template. */
    @JsonIgnore
    public boolean isTemplateValid() {
        return templateId != null && !templateId.isEmpty();
    }
}
