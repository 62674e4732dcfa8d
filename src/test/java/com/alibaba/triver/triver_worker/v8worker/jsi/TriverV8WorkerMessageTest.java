package com.alibaba.triver.triver_worker.v8worker.jsi;

import android.app.Activity;
import android.content.Context;

import com.alibaba.ariver.app.AppNode;
import com.alibaba.ariver.engine.BaseEngineImpl;
import com.alibaba.ariver.engine.api.RVEngine;
import com.alibaba.ariver.engine.api.Render;
import com.alibaba.ariver.engine.api.Worker;
import com.alibaba.ariver.engine.api.bridge.SendToWorkerCallback;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingParam;
import com.alibaba.ariver.engine.api.bridge.model.CreateParams;
import com.alibaba.ariver.kernel.api.annotation.ActionFilter;
import com.alibaba.ariver.kernel.api.extension.ExtensionManager;
import com.alibaba.ariver.kernel.api.extension.bridge.BridgeExtension;
import com.alibaba.ariver.kernel.api.node.Node;
import com.alibaba.ariver.kernel.api.security.Permission;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class TriverV8WorkerMessageTest {

    public static class EchoExtension implements BridgeExtension {
        volatile String received;

        @ActionFilter
        public JSONObject echo(@BindingParam("text") String text) {
            received = text;
            JSONObject result = new JSONObject();
            result.put("echo", text);
            return result;
        }

        @Override
        public void onInitialized() {
        }

        @Override
        public void onFinalized() {
        }

        @Override
        public Permission permit() {
            return null;
        }
    }

    private final EchoExtension extension = new EchoExtension();
    private TriverV8Worker worker;

    @After
    public void tearDown() {
        ExtensionManager.unregister(BridgeExtension.class, extension);
        if (worker != null) {
            worker.destroy();
        }
    }

    @Test
    public void messageFromWorkerReachesBridgeAndReplyIsPostedBack() throws Exception {
        AppNode app = new AppNode("3000000001", 1L, null, null) {
            private final RVEngine engine = new BaseEngineImpl("TEST", this) {
                @Override
                public boolean isReady() {
                    return true;
                }

                @Override
                public Render createRender(Activity activity, Node node, CreateParams createParams) {
                    return null;
                }

                @Override
                public Worker createWorker(Context context, Node node, String workerId, String userAgent) {
                    return null;
                }

                @Override
                public String getInstanceId() {
                    return "1";
                }
            };

            @Override
            public RVEngine getEngineProxy() {
                return engine;
            }
        };
        ExtensionManager.register(BridgeExtension.class, extension, app);
        final BlockingQueue<JSONObject> posted = new LinkedBlockingQueue<>();
        worker = new TriverV8Worker(app, "https://3000000001.hybrid/index.worker.js", null, null, null) {
            @Override
            public void sendJsonToWorker(JSONObject message, SendToWorkerCallback callback) {
                posted.add(message);
                super.sendJsonToWorker(message, callback);
            }
        };

        worker.onMessageFromJs("{\"handlerName\":\"echo\",\"data\":{\"text\":\"hi\"},\"callbackId\":\"cb_7\"}");

        JSONObject reply = posted.poll(10, TimeUnit.SECONDS);
        assertNotNull(reply);
        assertEquals("hi", extension.received);
        assertEquals("cb_7", reply.getString("responseId"));
        assertEquals("hi", reply.getJSONObject("responseData").getString("echo"));
    }
}
