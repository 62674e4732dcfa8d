/*
 * Checks which error code the container shows when one preparation step fails. Each test breaks a
 * single input, opens the app, and reads the first visible text in the window as the error view's
 * code. In one test the app's own package is removed; in the other, an app info points a plugin at
 * a zip the server does not have. The code's prefix must name the failing step.
 */
package com.alibaba.triver.container;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.triver.testing.AppStartRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrepareErrorTest {
    private static final String APP_ID = "3000000000000001";
    // an app of its own, whose info no earlier open has cached
    private static final String PLUGIN_APP_ID = "3000000000000036";

    @Rule
    public AppStartRule start = new AppStartRule(APP_ID);

    @Test
    public void aPackageThatFailsToDownloadShowsTheErrorMappedForThatStep() throws Exception {
        // With the package gone, downloading the main package fails.
        start.removePackage(APP_ID);
        // the download step's code, not the bare "4" of the failure
        String shown = shownError(APP_ID);
        assertTrue(shown, shown.startsWith("PKG_REQ_ERROR_"));
    }

    @Test
    public void aPluginThatFailsToDownloadShowsThePluginsError() throws Exception {
        // The plugin app's info reuses the main app's zip, so its own package loads. The regex
        // inserts a plugins array just before the final closing brace, and that array's packageUrl
        // names a zip that is not served.
        start.appInfos(AppStartRule.appInfo(PLUGIN_APP_ID, "1.0.0", APP_ID + ".zip").replaceFirst("}$",
                ",\"plugins\":[{\"appId\":\"2000000000000036\",\"version\":\"1.0.0\",\"packageUrl\":\"BASE/missing.zip\"}]}"));
        String shown = shownError(PLUGIN_APP_ID);
        assertTrue(shown, shown.startsWith("PKG_REQ_PLUGIN_ERROR_"));
    }

    /** The first text the container shows on opening appId: its error view's code. */
    private String shownError(String appId) throws Exception {
        ActivityController<? extends Activity> container = start.open("https://m.example.com/app?_ariver_appid=" + appId);
        List<String> texts = new ArrayList<>();
        // The list is not cleared between passes, but the loop stops as soon as the first walk
        // finds any text.
        for (long end = System.currentTimeMillis() + 20000; texts.isEmpty() && System.currentTimeMillis() < end; ) {
            AppStartRule.idle();
            texts(container.get().getWindow().getDecorView(), texts);
        }
        // If the wait runs out, "nothing shown" is returned; the prefix assertion then fails with
        // that text as its message.
        return texts.isEmpty() ? "nothing shown" : texts.get(0);
    }

    /**
     * Walks the tree depth-first in child order and collects the text of visible, non-empty
     * TextViews. Hidden groups are skipped with all their children, and a TextView's own children
     * are never visited.
     */
    private static void texts(View view, List<String> texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
