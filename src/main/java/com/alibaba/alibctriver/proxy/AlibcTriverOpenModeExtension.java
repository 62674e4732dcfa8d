/*
 * Fixes how mini-program instances open: every launch requests multi-instance mode, no single mode
 * is supplied, and the instance limit comes unchanged from DefOpenModeExtension.
 */
package com.alibaba.alibctriver.proxy;

import android.net.Uri;

import com.alibaba.ariver.integration.ipc.server.RVAppRecord;
import com.alibaba.triver.extensions.DefOpenModeExtension;
import com.alibaba.triver.point.TriverOpenModeProxy;

import java.util.List;

public class AlibcTriverOpenModeExtension extends DefOpenModeExtension {
    @Override
    public TriverOpenModeProxy.OpenMode getOpenMode(String s, Uri uri, List<RVAppRecord> list) {
        // The app id, URI and running records are ignored, so the answer does not depend on which
        // apps are already open.
        return TriverOpenModeProxy.OpenMode.MULTI_INSTANCE;
    }

    @Override
    public TriverOpenModeProxy.SingleMode getSingleMode(String s, Uri uri) {
        // Null means no single mode is supplied.
        return null;
    }

    @Override
    public int getMaxInstanceCount(String appId, Uri uri) {
        // Delegates unchanged; this override adds no limit of its own.
        return super.getMaxInstanceCount(appId, uri);
    }
}
