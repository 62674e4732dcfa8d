/*
 * Extends the default invoker factory so extension callbacks pass through ForwardingCallback. The
 * wrapper hands every event on to the original callback and, when an extension throws, also sends
 * an error-page launch record for the current app to the app monitor. Callbacks that are not
 * ExtensionCallback instances go to the superclass unchanged.
 */
package com.alibaba.triver.impl;

import android.support.annotation.Nullable;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.invoke.DefaultExtensionInvokerFactory;
import com.alibaba.ariver.kernel.api.extension.Extension;
import com.alibaba.ariver.kernel.api.extension.ExtensionCallback;
import com.alibaba.ariver.kernel.api.invoke.ExtensionInvoker;
import com.alibaba.ariver.kernel.api.node.Node;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.triver.extensions.AppLifecycleExtension;
import com.alibaba.triver.kit.api.appmonitor.TriverLaunchPointer;
import com.alibaba.triver.kit.api.proxy.ITriverAppMonitorProxy;

import java.util.List;

public class TriverExtensionInvokerFactory extends DefaultExtensionInvokerFactory {

    @Override
    public ExtensionInvoker createAwareExtensionInvoker(Node node, @Nullable ExtensionInvoker.InvokeCallback callback, Class<? extends Extension> extensionClass) {
        // instanceof is false for null, so a null callback takes the plain path.
        if (callback instanceof ExtensionCallback) {
            ForwardingCallback forwarding = new ForwardingCallback();
            forwarding.delegate = (ExtensionCallback) callback;
            return super.createAwareExtensionInvoker(node, forwarding, extensionClass);
        } else {
            return super.createAwareExtensionInvoker(node, callback, extensionClass);
        }
    }

    /**
     * An inner class, so each instance also keeps a reference to the factory that made it;
     * delegate is set right after construction, and each method skips forwarding while it is null.
     */
    class ForwardingCallback implements ExtensionCallback {

        public ExtensionCallback delegate;

        public ForwardingCallback() {}

        @Override
        public void onStart(List extensionList) {
            if (delegate != null) {
                delegate.onStart(extensionList);
            }
        }

        @Override
        public void onComplete(Object o) {
            if (delegate != null) {
                delegate.onComplete(o);
            }
        }

        @Override
        public void onException(Extension extension, Throwable t) {
            // The delegate hears of the exception first; if it throws, the monitor record below is
            // not sent.
            if (delegate != null) {
                delegate.onException(extension, t);
            }

            // 扩展点执行出现异常，上报错误页埋点
            App app = AppLifecycleExtension.getCurrentApp();
            // With no current app nothing is reported, though the delegate was still notified.
            if (app != null) {
                // The stage "errorPage", a fixed error code and status 1.0 mark this record; the
                // message is the throwable's toString, its class name plus message.
                TriverLaunchPointer pointer = TriverLaunchPointer.build()
                        .setApp(app)
                        .setStage("errorPage")
                        .setStartParams(app.getStartParams())
                        .setErrorCode("999888")
                        .setErrorMsg(t.toString())
                        .setStatus(1.0)
                        .create();
                RVProxy.get(ITriverAppMonitorProxy.class).commitTriverLaunch(pointer);
            }
        }

        @Override
        public void onFail(Throwable t) {
            if (delegate != null) {
                delegate.onFail(t);
            }
        }

        @Override
        public void onInterrupt(Extension extension) {
            if (delegate != null) {
                delegate.onInterrupt(extension);
            }
        }

        @Override
        public void onProgress(Extension extension, Object progress) {
            if (delegate != null) {
                delegate.onProgress(extension, progress);
            }
        }

    }
}
