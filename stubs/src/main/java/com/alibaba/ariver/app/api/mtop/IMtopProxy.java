package com.alibaba.ariver.app.api.mtop;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.kernel.common.Proxiable;

// Stand-in for the kernel's gateway (mtop) proxy, implemented by the project's SendMtopProxyImpl.
public interface IMtopProxy extends Proxiable {
    interface Callback {
        void onResult(SendMtopResponse response);
    }

    SendMtopResponse requestSync(App app, SendMtopParams params);

    void requestAsync(App app, SendMtopParams params, Callback callback);

    SendMtopResponse requestInnerSync(SendMtopParams params);

    void requestInnerAsync(SendMtopParams params, Callback callback);
}
