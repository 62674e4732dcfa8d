/*
 * Prepares the process before any activity runs. When example.folder is set, it starts a
 * LocalGatewayServer once and points the gateway base url property at it. It then registers a
 * navigate handler that returns true for every url and starts AlibcTriverSDK.init. Either init
 * callback records its outcome in initResult and then releases INIT_DONE, which the runner polls.
 */
package com.alibaba.alibctriver.example;

import android.app.Application;
import android.content.Context;

import com.alibaba.alibctriver.AlibcNavigateCenter;
import com.alibaba.alibctriver.AlibcTriverSDK;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;

import localgateway.LocalGatewayServer;
import mtopsdk.mtop.intf.Mtop;

/**
 * The host app: starts the local server on the mini-app folder of "example.folder" (port "example.port", default 7001)
 * and points the gateway at it, then initializes the SDK; the init result is kept for whoever waits on it.
 */
public class ExampleApplication extends Application {
    /**
     * A count of one: whichever init callback comes first opens it, and initResult is written
     * before countDown so a waiter sees the value.
     */
    static final CountDownLatch INIT_DONE = new CountDownLatch(1);
    static volatile String initResult;
    static LocalGatewayServer server;

    @Override
    public void onCreate() {
        super.onCreate();
        String folder = System.getProperty("example.folder");
        // server == null keeps a second onCreate in the same process from starting another server,
        // since the field is static.
        if (folder != null && server == null) {
            try {
                // Integer.getInteger falls back to 7001 when example.port is unset or not a valid
                // number.
                server = LocalGatewayServer.start(new File(folder), Integer.getInteger("example.port", 7001));
                System.setProperty(Mtop.BASE_URL_PROPERTY, server.getBaseUrl());
                ExampleActivity.print("local server: " + new File(folder).getAbsolutePath() + " at " + server.getBaseUrl());
            } catch (IOException e) {
                ExampleActivity.print("local server did not start: " + e);
            }
        }
        // what leaves the mini-app is the host's to open: it prints the url
        AlibcNavigateCenter.getNavigateUrlList().add(new AlibcNavigateCenter.IUrlNavigate() {
            @Override
            public boolean openUrl(Context context, String url) {
                ExampleActivity.print("host opens " + url);
                return true;
            }
        });
        AlibcTriverSDK.init(this, new AlibcTriverSDK.InitCallback() {
            @Override
            public void onReady() {
                initResult = "onReady";
                INIT_DONE.countDown();
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                initResult = "onError " + errorCode + " " + errorMsg;
                INIT_DONE.countDown();
            }
        });
    }
}
