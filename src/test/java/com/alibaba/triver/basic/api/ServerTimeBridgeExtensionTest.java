package com.alibaba.triver.basic.api;

import static com.alibaba.triver.basic.BridgeTestSupport.call;
import static com.alibaba.triver.basic.BridgeTestSupport.params;
import static org.junit.Assert.assertTrue;

import com.alibaba.ariver.app.api.App;
import com.alibaba.triver.basic.BridgeTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import localgateway.LocalGatewayServer;
import mtopsdk.mtop.intf.Mtop;

@RunWith(RobolectricTestRunner.class)
public class ServerTimeBridgeExtensionTest {
    private static final long SERVER_TIME = 1900000000000L;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void answersTheGatewaysTime() throws Exception {
        File api = folder.newFolder("api");
        Files.write(new File(api, "mtop.common.getTimestamp.json").toPath(), ("{\"api\":\"mtop.common.getTimestamp\",\"v\":\"*\","
                + "\"ret\":[\"SUCCESS::ok\"],\"data\":{\"t\":\"" + SERVER_TIME + "\"}}").getBytes(StandardCharsets.UTF_8));
        LocalGatewayServer server = LocalGatewayServer.start(folder.getRoot(), 0);
        System.setProperty(Mtop.BASE_URL_PROPERTY, server.getBaseUrl());
        try {
            App app = BridgeTestSupport.app("2021007", RuntimeEnvironment.getApplication(), null);
            long time = call(app, new ServerTimeBridgeExtension(), "getServerTime", params()).getLongValue("time");
            assertTrue("time " + time, Math.abs(time - SERVER_TIME) <= 5000);
            assertTrue(server.getCallCount("mtop.common.getTimestamp") >= 1);
        } finally {
            System.clearProperty(Mtop.BASE_URL_PROPERTY);
            server.stop();
        }
    }
}
