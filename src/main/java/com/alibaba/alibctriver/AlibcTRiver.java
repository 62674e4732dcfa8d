/*
 * Wraps the container SDK for the trade flow. init starts the container and records its outcome in
 * a static InitResult. openPage and renderComponent then start mini apps with extras built from
 * the init bundle plus a targetUrl. Call init first, because before it the extras hold only
 * targetUrl.
 */
package com.alibaba.alibctriver;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.alibaba.alibcprotocol.callback.AlibcComponentReRenderCallback;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.triver.kit.api.TinyApp;
import com.alibaba.triver.kit.api.point.PushPagePoint;
import com.alibaba.triver.open.TriverRenderCallback;
import com.alibaba.triver.open.TriverSDK;
import com.alibaba.triver.open.container.OpenEmbedViewHolder;

/**
 * The mini-app side of the trade SDK: inits the container once and keeps the result for the trade container, and opens
 * or embeds the pages that trade routing sends to it.
 */
public class AlibcTRiver {
    private static final AlibcTRiver instance = new AlibcTRiver();
    /**
     * Static and shared by all callers, so a second init overwrites the bundle and the status.
     */
    private static final InitResult initResult = new InitResult();

    public static AlibcTRiver getInstance() {
        return instance;
    }

    public static InitResult getInitResult() {
        return initResult;
    }

    /**
     * Inits the container; extras travel with every page opened later. The result is kept in the init result: status 0
     * ready, 1 failed.
     */
    public void init(Application application, Bundle extras) {
        // The bundle is stored before the SDK is asked to init, so pages opened while init is
        // still pending already carry the extras.
        initResult.bundle = extras;
        AlibcTriverSDK.init(application, new AlibcTriverSDK.InitCallback() {
            @Override
            public void onReady() {
                // Status leaves -1 only when a callback arrives; until then, callers see init as
                // not done.
                initResult.status = 0;
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                initResult.status = 1;
                initResult.errorCode = errorCode;
                initResult.errorMsg = errorMsg;
            }
        });
    }

    /**
     * Opens the mini app of routeUrl; the original targetUrl is handed to it among its biz params (tbGetBizParam).
     */
    public void openPage(Context context, String routeUrl, String targetUrl) {
        // routeUrl chooses the app to open, while targetUrl only travels along as an extra.
        AlibcTriverSDK.openApp(context, Uri.parse(routeUrl), newExtras(targetUrl));
    }

    /**
     * Renders the mini app of uri inside the activity and hands its view to the callback.
     */
    public void renderComponent(FragmentActivity activity, Uri uri, final AlibcComponentReRenderCallback callback) {
        // The full uri string serves as targetUrl. callback must be non-null, because both
        // outcomes are forwarded to it.
        TriverSDK.renderApp(activity, uri, newExtras(uri.toString()), new TriverRenderCallback() {
            @Override
            public void onSuccess(OpenEmbedViewHolder embedViewHolder) {
                // Only the holder's content view is passed on; the holder itself is not kept.
                callback.onSuccess(embedViewHolder.getContentView());
            }

            @Override
            public void onFailure(String errCode, String errContent) {
                callback.onFailure(errCode, errContent);
            }

            @Override
            public void onRefresh() {
            }

            @Override
            public int getWidth() {
                return 0;
            }

            @Override
            public int getHeight() {
                return 0;
            }
        });
    }

    private static Bundle newExtras(String targetUrl) {
        Bundle extras = new Bundle();
        // Init extras are copied first and targetUrl is put last, so targetUrl overrides any
        // same-named key from init. With no init yet, targetUrl is the only key.
        if (null != initResult.bundle) {
            extras.putAll(initResult.bundle);
        }
        extras.putString("targetUrl", targetUrl);
        return extras;
    }

    /**
     * status: -1 before init, 0 ready, 1 failed (with errorCode and errorMsg).
     */
    public static class InitResult {
        public int status = -1;
        public String errorCode;
        public String errorMsg;
        /**
         * Only init sets this field; getBundle lets other code read the same extras that pages
         * receive.
         */
        private Bundle bundle;

        public Bundle getBundle() {
            return bundle;
        }
    }

    /**
     * The host does not take over tab switches or jumps to other mini programs: the container does them.
     */
    public static class PushPagePointImpl implements PushPagePoint {
        @Override
        public void onInitialized() {
        }

        @Override
        public void onFinalized() {
        }

        @Override
        public boolean switchTab(TinyApp app, String url) {
            return false;
        }

        @Override
        public boolean navigateToMiniProgram(Page page, String url) {
            return false;
        }
    }
}
