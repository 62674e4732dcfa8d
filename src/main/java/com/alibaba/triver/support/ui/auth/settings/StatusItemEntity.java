/*
 * Serializable row holding one scope's display name, description, access state and owning app id
 * for the auth settings list.
 */
package com.alibaba.triver.support.ui.auth.settings;

import android.text.TextUtils;

import java.io.Serializable;

public class StatusItemEntity implements Serializable {

    public String displayName;

    public String desc;

    public boolean hasAccess;

    public String scopeName;

    public boolean isLocalApi;

    public String appId;

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof StatusItemEntity) {
            StatusItemEntity otherEntity = (StatusItemEntity) obj;
            return TextUtils.equals(otherEntity.displayName, displayName);
        }
        return false;
    }
}
