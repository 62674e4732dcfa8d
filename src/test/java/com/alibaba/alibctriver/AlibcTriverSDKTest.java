/*
 * Checks AlibcTriverSDK.init under Robolectric. It confirms that opening an app before init starts
 * no activity, that init reports ready both times it is called, and which implementations the
 * proxy registry returns afterwards.
 */
package com.alibaba.alibctriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Bundle;

import com.alibaba.alibctriver.proxy.AliBcTriverConfigProxy;
import com.alibaba.alibctriver.proxy.AlibcTRiverLaunch;
import com.alibaba.ariver.app.api.ui.RVViewFactory;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVConfigService;
import com.alibaba.triver.impl.TriverViewFactory;
import com.alibaba.triver.kit.api.proxy.IConfigProxy;
import com.alibaba.triver.open.impl.TriverRVConfigService;
import com.alibaba.triver.open.proxy.IRouterProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AlibcTriverSDKTest {

    /**
     * Returns the text the callback set, either "ready" or "error " plus the code. It returns null
     * if no callback ran before init returned, so the test relies on init answering synchronously.
     */
    private static String init() {
        Application app = RuntimeEnvironment.getApplication();
        final AtomicReference<String> result = new AtomicReference<>();
        AlibcTriverSDK.init(app, new AlibcTriverSDK.InitCallback() {
            @Override
            public void onReady() {
                result.set("ready");
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                result.set("error " + errorCode);
            }
        });
        return result.get();
    }

    @Test
    public void initIsReadyWithAllThreeManifestsRegistered() {
        Application application = RuntimeEnvironment.getApplication();
        // before init, opening an app starts nothing
        AlibcTriverSDK.openApp(application, Uri.parse("https://m.example.com/app?_ariver_appid=3000000012345678"), new Bundle());
        // Robolectric records every activity the application starts, so null here means the open
        // made before init started nothing.
        assertNull(shadowOf(application).getNextStartedActivity());
        assertEquals("ready", init());
        // a second init answers at once and starts nothing again
        assertEquals("ready", init());
        // AlibcTriverManifest, over what its parents register for the same interface
        assertTrue(RVProxy.get(IRouterProxy.class) instanceof AlibcTRiverLaunch);
        // These checks use instanceof, so a subclass of the expected type also passes.
        assertTrue(RVProxy.get(IConfigProxy.class) instanceof AliBcTriverConfigProxy);
        // the open TriverManifest and com.alibaba.triver.TriverManifest
        assertTrue(RVProxy.get(RVConfigService.class) instanceof TriverRVConfigService);
        // All four lookups happen after both init calls, so they show the state the second call
        // left behind.
        assertTrue(RVProxy.get(RVViewFactory.class) instanceof TriverViewFactory);
    }
}
