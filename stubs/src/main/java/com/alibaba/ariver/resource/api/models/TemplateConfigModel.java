package com.alibaba.ariver.resource.api.models;

// Stand-in for the mini-app kernel's TemplateConfigModel: the template a template-based app is made from, as a bean.
public class TemplateConfigModel {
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
}
