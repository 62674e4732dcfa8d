/*
 * Engine that runs the standard Triver engine init; when that init reports failure, it waits for
 * the UC WebView kernel before answering. The wrapped callback passes success straight through. On
 * failure it blocks, then checks WVUCWebView.getUCSDKSupport and reports success or failure from
 * that check alone.
 */
package com.alibaba.triver.open.impl;

import android.support.annotation.Nullable;
import android.taobao.windvane.b.b;
import android.taobao.windvane.b.g;
import android.taobao.windvane.extra.uc.WVUCWebView;
import android.util.Log;

import com.alibaba.ariver.engine.api.bridge.model.EngineInitCallback;
import com.alibaba.ariver.engine.api.bridge.model.InitParams;
import com.alibaba.ariver.kernel.api.node.Node;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.triver.engine.TriverEngineImpl;
import com.alibaba.triver.kit.api.orange.TROrangeController;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Use UC Webview
 *
 */
public class UcWebViewEngine extends TriverEngineImpl {
    public UcWebViewEngine (String engineType, Node parent) {
        super(engineType, parent);
    }

    @Override
    public void init(InitParams initParams, final EngineInitCallback callback) {
        super.init(initParams, new EngineInitCallback() {
            @Override
            public void initResult(boolean b, @Nullable String message) {
                if (b) {
                    callback.initResult(true, message);
                } else {
                    //因为是异步事件，需要等待结果
                    try {
                        // The latch starts at 1 and is counted down from the a() override of the
                        // registered b subclass, which releases the await below.
                        final CountDownLatch countDownLatch = new CountDownLatch(1);
                        g.a().a(new b() {
                            @Override
                            protected void a() {
                                super.a();
                                countDownLatch.countDown();
                            }
                        });
                        //等待结果
                        try {
                            // Blocks the thread that delivered initResult for at most six times
                            // TROrangeController.waitUCInitTime() milliseconds; a value of 500
                            // gives a 3000 ms wait. Whether the wait ended by countdown, timeout
                            // or interrupt is not checked.
                            countDownLatch.await(TROrangeController.waitUCInitTime() * 6, TimeUnit.MILLISECONDS);
                        } catch (InterruptedException e) {
                            RVLogger.w(Log.getStackTraceString(e));
                        }
                        if (WVUCWebView.getUCSDKSupport()) {
                            callback.initResult(true, "init uc");
                        } else {
                            callback.initResult(false, "init failed 4G timeout");
                        }
                    }catch (Throwable e){
                        // Any throwable during registration or the check is reported as a failed
                        // init, with the exception message appended.
                        callback.initResult(false, "init failed on exception" + e.getLocalizedMessage());
                        RVLogger.w(Log.getStackTraceString(e));
                    }
                }
            }
        });
    }
}
