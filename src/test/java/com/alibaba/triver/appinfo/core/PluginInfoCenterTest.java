package com.alibaba.triver.appinfo.core;

import com.alibaba.ariver.resource.api.models.PluginModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class PluginInfoCenterTest {

    @Test
    public void pluginInfoIsLookedUpByIdAndVersionRange() {
        save("1.0.0");
        save("1.2.0");
        save("2.0.0");
        assertEquals("1.2.0", PluginInfoCenter.getCachedPluginModel("plugin1", "^1.0.0").getDeveloperVersion());
        assertEquals("1.0.0", PluginInfoCenter.getCachedPluginModel("plugin1", "~1.0.0").getDeveloperVersion());
        assertEquals("2.0.0", PluginInfoCenter.getCachedPluginModel("plugin1", "*").getDeveloperVersion());
        assertEquals("1.2.0", PluginInfoCenter.getCachedPluginModel("plugin1", ">=1.1.0 <2.0.0").getDeveloperVersion());
        assertNull(PluginInfoCenter.getCachedPluginModel("plugin1", "^3.0.0"));
        assertNull(PluginInfoCenter.getCachedPluginModel("plugin2", "*"));
    }

    private static void save(String version) {
        PluginModel plugin = new PluginModel();
        plugin.setAppId("plugin1");
        plugin.setVersion("deploy-" + version);
        plugin.setDeveloperVersion(version);
        PluginInfoCenter.savePluginInfo(plugin);
    }
}
