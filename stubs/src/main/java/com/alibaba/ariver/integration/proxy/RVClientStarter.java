package com.alibaba.ariver.integration.proxy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.alibaba.ariver.integration.ipc.server.RVAppRecord;
import com.alibaba.ariver.kernel.common.Proxiable;
import com.alibaba.ariver.resource.api.prepare.PrepareCallback;
import com.alibaba.ariver.resource.api.prepare.PrepareContext;
import com.alibaba.ariver.resource.api.prepare.PrepareController;

// Stand-in for the mini-app kernel's RVClientStarter: the host's way of starting an app's container (activity or
// fragment) and of making its prepare controller.
public interface RVClientStarter extends Proxiable {
    Class<? extends Activity> startClient(Context context, RVAppRecord record, Intent intent);

    Fragment createFragment(Context context, RVAppRecord record, Bundle params);

    PrepareController createPrepareController(PrepareContext context, PrepareCallback callback);
}
