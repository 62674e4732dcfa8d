/*
 * Renders two apps embedded in a host activity's own layout through TriverSDK.renderApp, and one
 * callback serves both. One app id is served by the local server and the other is not. Success
 * puts the holder's content view into the container, and failure records the error code. The test
 * pumps the main looper until both answers have come or 20 seconds pass. It then expects exactly
 * one failure and a web view for the served app, loaded at index.html on the app's host with the
 * page path as the fragment.
 */
package com.alibaba.triver.open;

import static org.junit.Assert.assertEquals;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alibaba.triver.kit.api.error.TriverErrors;
import com.alibaba.triver.open.container.OpenEmbedViewHolder;
import com.alibaba.triver.testing.AppStartRule;
import com.uc.webview.export.WebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TriverSDKTest {
    private static final String APP_ID = "3000000000000001";

    @Rule
    public AppStartRule start = new AppStartRule(APP_ID);

    @Test
    public void renderAppReportsToItsCallback() throws Exception {
        // init sets up the SDK and the rule's own host. The activity built below is a second host,
        // and keep hands it to the rule so that after() destroys it with the containers.
        start.init();
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        start.keep(host);
        final FrameLayout container = new FrameLayout(host.get());
        host.get().setContentView(container);
        final List<String> failures = new ArrayList<>();
        // Both renders report here, so the container collects the success and the list collects
        // the failure.
        TriverRenderCallback callback = new TriverRenderCallback() {
            @Override
            public void onSuccess(OpenEmbedViewHolder embedViewHolder) {
                container.addView(embedViewHolder.getContentView());
            }

            @Override
            public void onFailure(String errCode, String errContent) {
                failures.add(errCode);
            }

            @Override
            public void onRefresh() {
            }

            @Override
            public int getWidth() {
                // The size the embedded view is asked to take, 300 by 200.
                return 300;
            }

            @Override
            public int getHeight() {
                return 200;
            }
        };
        TriverSDK.renderApp(host.get(), Uri.parse("https://m.example.com/app?_ariver_appid=" + APP_ID + "&page=pages/index/index"),
                new Bundle(), callback);
        // an app id the server does not answer
        TriverSDK.renderApp(host.get(), Uri.parse("https://m.example.com/app?_ariver_appid=3000000012345678&page=pages/index/index"),
                new Bundle(), callback);
        // The loop waits for both outcomes: a child from the success and an entry from the
        // failure. Stopping at the first one could leave the other render's answer unchecked.
        for (long end = System.currentTimeMillis() + 20000; (container.getChildCount() == 0 || failures.isEmpty()) && System.currentTimeMillis() < end; ) {
            AppStartRule.idle();
        }
        // Exactly one failure with the empty-request code, so the served app did not fail as well.
        assertEquals(Collections.singletonList(TriverErrors.AI_EMPTY_REQUEST_APP.errorCode), failures);
        // the served app's page view sits in the host's container
        assertEquals(1, container.getChildCount());
        // The container's child is the holder's content view, and the page's WebView is that
        // view's first child.
        WebView page = (WebView) ((ViewGroup) container.getChildAt(0)).getChildAt(0);
        assertEquals("https://" + APP_ID + ".hybrid.example/index.html#pages/index/index", page.getUrl());
    }
}
