/*
 * Mutable bean for one authorization entry in the settings UI: its key, label, kind, grant state,
 * description and whether it is required. Entries form a tree through the children list, which
 * stays null until set.
 */
package com.alibaba.triver.support.ui.auth.settings;

import java.util.List;

public class AuthStatusEntity {

    /**
     * Kind of authorization an entry stands for: device access, user info or a subscription.
     */
    public enum AuthType {
        Device,
        UserInfo,
        Subscribe
    }

    private String key;

    private String label;

    private AuthType type;

    private List<AuthStatusEntity> children;

    private boolean granted;

    private String description;

    private boolean required;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public AuthType getType() {
        return type;
    }

    public void setType(AuthType type) {
        this.type = type;
    }

    public List<AuthStatusEntity> getChildren() {
        return children;
    }

    public void setChildren(List<AuthStatusEntity> children) {
        this.children = children;
    }

    public boolean isGranted() {
        return granted;
    }

    public void setGranted(boolean granted) {
        this.granted = granted;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }
}
