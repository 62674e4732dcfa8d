/*
 * Plugin storage contract used by BasicPluginResourceManager: availability check, blocking and
 * callback-based download, and install path lookup.
 */
package com.alibaba.triver.resource;

import com.alibaba.ariver.kernel.common.Proxiable;
import com.alibaba.ariver.resource.api.models.PluginModel;

public interface PluginResourceDelegate extends Proxiable {

    boolean isAvailable(final PluginModel model);

    String downloadApp(final PluginModel model);

    String downloadAppAsync(final PluginModel model, final PluginUpdateCallback callback);

    String getInstallPath(PluginModel model);
}
