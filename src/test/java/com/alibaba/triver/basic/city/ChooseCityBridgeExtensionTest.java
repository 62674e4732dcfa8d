/*
 * Sends getCities to the app's worker, waits for the dialog it shows, and checks that no row of
 * that dialog's ListView adapter repeats.
 */
package com.alibaba.triver.basic.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.widget.ListView;

import com.alibaba.triver.testing.AppStartRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ChooseCityBridgeExtensionTest {
    private static final String APP_ID = "3000000000000001";

    @Rule
    public AppStartRule start = new AppStartRule(APP_ID);

    @Test
    public void getCitiesListsEachHotCityOnce() throws Exception {
        AppStartRule.send(AppStartRule.worker(start.openApp(APP_ID)), "getCities", "{}");
        ListView list = null;
        // The dialog appears asynchronously. The loop idles and looks up the latest dialog for at
        // most ten seconds of wall time, and stops as soon as a ListView is found inside it.
        for (long end = System.currentTimeMillis() + 10000; list == null && System.currentTimeMillis() < end; ) {
            AppStartRule.idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            list = dialog != null ? AppStartRule.find(dialog.getWindow().getDecorView(), ListView.class) : null;
        }
        // Null here means no dialog with a ListView appeared within the ten seconds.
        assertNotNull(list);
        Set<Object> rows = new HashSet<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(list.getAdapter().getItem(i));
        }
        // Rows go into a HashSet, which keeps one of each equal item. Its size equals the adapter
        // count only if no two rows are equal.
        assertEquals(rows.size(), list.getAdapter().getCount());
    }
}
