/*
 * Supplies a preset template app model for a given appId.
 */
package com.alibaba.triver.appinfo.channel;

import com.alibaba.ariver.resource.api.models.AppModel;

public interface PresetTemplateProvider {
    AppModel getPresetTemplateAppInfo(String appId);
}
