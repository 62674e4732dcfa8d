/*
 * Registers TriverEmbedVideoView as the embed view for the "video" tag when an app starts, and
 * logs that choice; if registration throws, it logs the error and registers the same class again.
 */
package com.alibaba.triver.embed.video;

import android.util.Log;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.point.app.AppStartPoint;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.triver.embed.video.fullscreenvideo.TriverEmbedVideoView;
import com.alibaba.triver.triver_render.render.WVEmbedViewProvider;

import java.io.Serializable;

public class VideoInitPoint implements AppStartPoint, Serializable {

    @Override
    public void onAppStart(App app) {
        try {
            WVEmbedViewProvider.registerEmebedView("video", TriverEmbedVideoView.class.getCanonicalName());

            RVLogger.e("VideoInitPoint", "use TRiver default video");
        } catch (Exception e) {
            // The exception is logged twice: once with its full stack trace, then with its
            // message.
            RVLogger.w(Log.getStackTraceString(e));
            RVLogger.e("VideoInitPoint", "TriverEmbedTBVideoView class not found : " + e.getMessage());
            WVEmbedViewProvider.registerEmebedView("video", TriverEmbedVideoView.class.getCanonicalName());
        }
    }

    /**
     * Both lifecycle hooks are empty; all work happens in onAppStart.
     */
    @Override
    public void onFinalized() {

    }

    @Override
    public void onInitialized() {

    }
}
