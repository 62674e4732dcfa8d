/*
 * Initializes JSEngine2 with a delegate from V8Proxy. When the UC SDK is already supported this
 * happens at once on the calling thread. Otherwise two callbacks are registered, the overridden
 * a() of an anonymous b subclass and the WVCore listener's onCoreReady, and each schedules the
 * initialization on the idle executor. Returns no result.
 */
package com.alibaba.triver.open.preload;

import android.taobao.windvane.b.g;
import android.taobao.windvane.extra.core.WVCore;
import android.taobao.windvane.extra.uc.WVUCWebView;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.service.executor.RVExecutorService;
import com.alibaba.ariver.v8worker.V8Proxy;
import com.alibaba.triver.kit.api.preload.core.IPreloadJob;
import com.alibaba.triver.kit.api.preload.core.PreloadScheduler;
import com.alipay.mobile.jsengine.Delegate;
import com.alipay.mobile.jsengine.JSEngine2;

import java.util.Map;

public class WorkerPreloadJob implements IPreloadJob<Object> {
    @Override
    public Object preLoad(Map<String, Object> param, PreloadScheduler.PointType pointType) {
        if (!WVUCWebView.getUCSDKSupport()) {
            // The super call runs first, so the base a() still runs before the initialization is
            // queued.
            g.a().a(new android.taobao.windvane.b.b() {
                @Override
                protected void a() {
                    super.a();
                    RVProxy.get(RVExecutorService.class).getExecutor(ExecutorType.IDLE).execute(new Runnable() {
                        @Override
                        public void run() {
                            Delegate delegate = RVProxy.get(V8Proxy.class).generateDelegate();
                            // A null delegate skips initialization.
                            if (null != delegate) {
                                JSEngine2.Initialize(delegate);
                            }
                        }
                    });
                }
            });

            // onCoreSwitch is left empty; only onCoreReady triggers initialization.
            WVCore.getInstance().setCoreListener(new android.taobao.windvane.extra.core.CoreEventListener() {
                @Override
                public void onCoreSwitch() {
                }

                @Override
                public void onCoreReady() {
                    RVProxy.get(RVExecutorService.class).getExecutor(ExecutorType.IDLE).execute(new Runnable() {
                        @Override
                        public void run() {
                            if (null != RVProxy.get(V8Proxy.class).generateDelegate()) {
                                JSEngine2.Initialize(RVProxy.get(V8Proxy.class).generateDelegate());
                            }
                        }
                    });
                }
            });
        }
        // Checked again rather than as an else, so if support is reported by now, initialization
        // also happens synchronously here.
        if (WVUCWebView.getUCSDKSupport()) {
            Delegate delegate = RVProxy.get(V8Proxy.class).generateDelegate();
            if (null != delegate) {
                JSEngine2.Initialize(delegate);
            }
        }
        return null;
    }

    @Override
    public Class<Object> getResultClazz() {
        return null;
    }

    @Override
    public String getJobName() {
        return "worker-preload-open";
    }
}
