package com.alibaba.triver.resource;

import com.alibaba.ariver.engine.api.resources.Resource;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.resource.api.ResourceContext;
import com.alibaba.ariver.resource.api.content.ResourceQuery;
import com.alibaba.ariver.resource.api.models.AppInfoModel;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.prepare.PrepareCallback;
import com.alibaba.ariver.resource.api.prepare.PrepareCallbackParam;
import com.alibaba.ariver.resource.api.prepare.PrepareContext;
import com.alibaba.ariver.resource.api.prepare.PrepareController;
import com.alibaba.ariver.resource.api.prepare.PrepareData;
import com.alibaba.ariver.resource.api.prepare.PrepareException;
import com.alibaba.ariver.resource.api.prepare.PrepareStep;
import com.alibaba.ariver.resource.api.prepare.StepInterceptor;
import com.alibaba.ariver.resource.api.prepare.StepType;
import com.alibaba.ariver.resource.api.proxy.RVResourceManager;
import com.alibaba.ariver.resource.prepare.controller.BasePrepareController;
import com.alibaba.triver.kit.api.error.TriverErrors;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import localgateway.LocalGatewayServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class PackagePrepareTest {
    private static final String VHOST = "https://3000000002.hybrid.example";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private LocalGatewayServer server;

    @Before
    public void setUp() throws Exception {
        byte[] index = "App({});".getBytes(StandardCharsets.UTF_8);
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder.getRoot(), "good.zip")));
        zip.putNextEntry(new ZipEntry("3000000002.tar"));
        zip.write(tar("index.js", index));
        zip.close();
        FileOutputStream broken = new FileOutputStream(new File(folder.getRoot(), "broken.zip"));
        broken.write("not a package".getBytes(StandardCharsets.UTF_8));
        broken.close();
        server = LocalGatewayServer.start(folder.getRoot(), 0);
        RVProxy.set(RVResourceManager.class, new BasicResourceManager());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void goodPackageIsPreparedAndReadBrokenOneFailsToInstall() {
        AppModel good = app("good.zip");
        Recorder recorder = prepare(good);
        assertNull(recorder.error);
        assertNotNull(recorder.started);

        ResourceContext resourceContext = new ResourceContext();
        resourceContext.setAppId(good.getAppId());
        resourceContext.setAppModel(good);
        LaunchMonitorResourcePackage resourcePackage = new LaunchMonitorResourcePackage(resourceContext);
        resourcePackage.setup(false);
        Resource index = resourcePackage.get(new ResourceQuery(VHOST + "/index.js"));
        assertNotNull(index);
        assertArrayEquals("App({});".getBytes(StandardCharsets.UTF_8), index.getBytes());

        Recorder failed = prepare(app("broken.zip"));
        assertNull(failed.started);
        assertNotNull(failed.error);
        assertEquals("5", failed.error.getCode());
        assertEquals("PKG_REQ_UNZIP_EXCEPTION", TriverErrors.mapError(StepType.OFFLINE.name(), failed.error.getCode(),
                failed.error.getMessage()).errorCode);
    }

    private AppModel app(String file) {
        AppInfoModel info = new AppInfoModel();
        info.setAppId("3000000002");
        info.setVersion("1.0.0");
        info.setVhost(VHOST);
        info.setPackageUrl(server.getBaseUrl() + "/" + file);
        AppModel model = new AppModel();
        model.setAppInfoModel(info);
        return model;
    }

    private Recorder prepare(AppModel appModel) {
        Recorder recorder = new Recorder();
        PrepareContext context = new PrepareContext(appModel.getAppId(), null, null);
        context.setupAppInfo(appModel);
        BasePrepareController controller = new BasePrepareController() {
        };
        controller.bindContext(context, recorder);
        controller.setInterceptors(Collections.<StepInterceptor>singletonList(recorder));
        controller.start();
        return recorder;
    }

    private static byte[] tar(String name, byte[] content) {
        byte[] header = new byte[512];
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(nameBytes, 0, header, 0, nameBytes.length);
        put(header, 100, "0000644");
        put(header, 124, String.format("%011o", content.length));
        put(header, 136, String.format("%011o", 0));
        header[156] = '0';
        put(header, 257, "ustar");
        for (int i = 148; i < 156; i++) {
            header[i] = ' ';
        }
        int sum = 0;
        for (byte b : header) {
            sum += b & 0xff;
        }
        put(header, 148, String.format("%06o", sum));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(header, 0, 512);
        out.write(content, 0, content.length);
        out.write(new byte[(512 - content.length % 512) % 512 + 1024], 0, (512 - content.length % 512) % 512 + 1024);
        return out.toByteArray();
    }

    private static void put(byte[] header, int offset, String value) {
        byte[] bytes = value.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(bytes, 0, header, offset, bytes.length);
    }

    private static class Recorder implements PrepareCallback, StepInterceptor {
        PrepareCallbackParam started;
        PrepareException error;

        @Override
        public void startApp(PrepareCallbackParam param) {
            started = param;
        }

        @Override
        public void prepareFail(PrepareData data, PrepareException exception) {
        }

        @Override
        public void init(PrepareContext context, PrepareCallback callback) {
        }

        @Override
        public void onGetAppInfo(AppModel appModel) {
        }

        @Override
        public boolean onError(PrepareException exception, PrepareController controller) {
            error = exception;
            return false;
        }

        @Override
        public boolean before(PrepareStep step, PrepareController controller) {
            return false;
        }

        @Override
        public boolean after(PrepareStep step, PrepareController controller) {
            return false;
        }
    }
}
