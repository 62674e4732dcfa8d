/*
 * Resource manager whose only change is that deleteDownloadPackage ignores its AppModel;
 * everything else comes from BasicResourceManager.
 */
package com.alibaba.triver.open.impl;

import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.triver.resource.BasicResourceManager;

public class ResourceManager extends BasicResourceManager {

    @Override
    public void deleteDownloadPackage(AppModel appModel) {
        // Downloaded packages are never deleted here
    }
}
