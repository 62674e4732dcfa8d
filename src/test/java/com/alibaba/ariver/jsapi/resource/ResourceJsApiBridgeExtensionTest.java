package com.alibaba.ariver.jsapi.resource;

import static com.alibaba.triver.basic.BridgeTestSupport.call;
import static com.alibaba.triver.basic.BridgeTestSupport.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.resource.api.models.AppInfoModel;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.models.TemplateConfigModel;
import com.alibaba.ariver.resource.api.proxy.RVAppInfoManager;
import com.alibaba.ariver.resource.api.proxy.RVResourceManager;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.appinfo.TriverAppInfoManager;
import com.alibaba.triver.basic.BridgeTestSupport;
import com.alibaba.triver.resource.BasicResourceManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import localgateway.LocalGatewayServer;

@RunWith(RobolectricTestRunner.class)
public class ResourceJsApiBridgeExtensionTest {
    private static final String RES_APP_ID = "3000000009";
    private static final String VHOST = "https://3000000009.hybrid.example";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void checkInstallAndAddAnotherAppsPackage() throws Exception {
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder.getRoot(), "res.zip")));
        zip.putNextEntry(new ZipEntry(RES_APP_ID + ".tar"));
        zip.write(tar("index.js", "App({});".getBytes(StandardCharsets.UTF_8)));
        zip.close();
        LocalGatewayServer server = LocalGatewayServer.start(folder.getRoot(), 0);
        try {
            AppInfoModel info = new AppInfoModel();
            info.setAppId(RES_APP_ID);
            info.setVersion("1.2.0");
            info.setVhost(VHOST);
            info.setPackageUrl(server.getBaseUrl() + "/res.zip");
            info.setTemplateConfig(new TemplateConfigModel());
            AppModel model = new AppModel();
            model.setAppInfoModel(info);
            RVProxy.set(RVAppInfoManager.class, new TriverAppInfoManager());
            RVProxy.set(RVResourceManager.class, new BasicResourceManager());
            RVProxy.get(RVAppInfoManager.class).saveAppModelList(Collections.singletonList(model));
            App app = BridgeTestSupport.app("2021009", RuntimeEnvironment.getApplication(), null);
            ResourceJsApiBridgeExtension resources = new ResourceJsApiBridgeExtension();

            JSONObject before = call(app, resources, "checkApp", params("appId", RES_APP_ID));
            assertEquals(String.valueOf(before), "1.2.0", before.getString("version"));
            assertEquals("uninstall", before.getString("pkgstatus"));
            assertEquals(2, call(app, resources, "checkApp", params()).getIntValue("error"));

            JSONObject installed = call(app, resources, "installApp", params("appId", RES_APP_ID), 30000);
            assertTrue(String.valueOf(installed), installed.getBooleanValue("success"));
            assertEquals("installed", call(app, resources, "checkApp", params("appId", RES_APP_ID)).getString("pkgstatus"));

            JSONObject added = call(app, resources, "addPkgRes", params("resAppId", RES_APP_ID), 30000);
            assertTrue(String.valueOf(added), added.getJSONArray("urls").contains(VHOST + "/index.js"));
        } finally {
            server.stop();
        }
    }

    /** A tar holding one file. */
    private static byte[] tar(String name, byte[] content) {
        byte[] header = new byte[512];
        put(header, 0, name);
        put(header, 100, "0000644");
        put(header, 124, String.format("%011o", content.length));
        put(header, 136, String.format("%011o", 0));
        header[156] = '0';
        put(header, 257, "ustar");
        put(header, 148, "        ");
        int sum = 0;
        for (byte b : header) {
            sum += b & 0xff;
        }
        put(header, 148, String.format("%06o", sum));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(header, 0, 512);
        out.write(content, 0, content.length);
        int padding = (512 - content.length % 512) % 512 + 1024;
        out.write(new byte[padding], 0, padding);
        return out.toByteArray();
    }

    private static void put(byte[] header, int offset, String value) {
        byte[] bytes = value.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(bytes, 0, header, offset, bytes.length);
    }
}
