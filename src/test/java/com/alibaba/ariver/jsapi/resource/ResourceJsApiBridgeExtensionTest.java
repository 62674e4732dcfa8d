/*
 * A host app is opened, and package JSAPIs are called on another app the server has an info for.
 * checkApp reports the version from the info and whether the app is installed, installApp installs
 * its package, and addPkgRes lists the urls of its resources. Each test uses its own host and
 * target ids.
 */
package com.alibaba.ariver.jsapi.resource;

import static com.alibaba.triver.testing.AppStartRule.appInfo;
import static com.alibaba.triver.testing.AppStartRule.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.testing.AppStartRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** checkApp, installApp and addPkgRes from an opened app on a second app the server knows. */
@RunWith(RobolectricTestRunner.class)
public class ResourceJsApiBridgeExtensionTest {
    private static final String APP_ID = "3000000000000001";
    private static final String SECOND = "3000000000000002";
    /** Apps of their own, as app infos and installed packages stay in the process. */
    private static final String BROKEN_HOST = "3000000000000006";
    private static final String BROKEN = "3000000000000004";

    @Rule
    public AppStartRule support = new AppStartRule();

    @Test
    public void aSecondAppIsCheckedInstalledAndAdded() throws Exception {
        // The second app gets a copy of app.zip, a valid package; app.zip must already be in the
        // rule's served files.
        Files.copy(support.file("app.zip").toPath(), support.file("second.zip").toPath());
        support.appInfos(appInfo(APP_ID, "1.0.0", "app.zip"),
                appInfo(SECOND, "1.2.0", "second.zip") + ",\"permission\":{\"validDomain\":[\"https://second.example\"]}");
        Page page = support.openApp(APP_ID).getActivePage();

        JSONObject before = call(page, "checkApp", "appId", SECOND);
        assertEquals(String.valueOf(before), "1.2.0", before.getString("version"));
        // Before installApp the package status is uninstall, and after it installed.
        assertEquals("uninstall", before.getString("pkgstatus"));
        assertEquals(Boolean.TRUE, call(page, "installApp", "appId", SECOND).get("success"));
        assertEquals("installed", call(page, "checkApp", "appId", SECOND).getString("pkgstatus"));
        JSONObject added = call(page, "addPkgRes", "resAppId", SECOND);
        // The urls are built under the second app's own vhost, so index.html from the copied
        // package appears there.
        assertTrue(String.valueOf(added), added.getJSONArray("urls").contains("https://" + SECOND + ".hybrid.example/index.html"));
    }

    @Test
    public void aBrokenPackageIsNotInstalled() throws Exception {
        // The package file holds plain text, not a zip archive.
        Files.write(support.file("broken.zip").toPath(), "not a package".getBytes(StandardCharsets.UTF_8));
        support.appInfos(appInfo(BROKEN_HOST, "1.0.0", "app.zip"), appInfo(BROKEN, "1.0.0", "broken.zip"));
        Page page = support.openApp(BROKEN_HOST).getActivePage();

        JSONObject failed = call(page, "installApp", "appId", BROKEN);
        // The install fails with error 6 rather than success.
        assertEquals(String.valueOf(failed), 6, failed.getIntValue("error"));
        // A failed install leaves the app's status at uninstall.
        assertEquals("uninstall", call(page, "checkApp", "appId", BROKEN).getString("pkgstatus"));
    }
}
