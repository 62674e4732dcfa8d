/*
 * Opens the app, fires the getCities JSAPI from its worker, then finds the city picker's ListView
 * in the newest dialog and checks its rows and the answer a tap gives.
 */
package com.alibaba.triver.basic.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.widget.ListView;

import com.alibaba.ariver.v8worker.V8Worker;
import com.alibaba.fastjson.JSONObject;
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
        // send does not wait for a pick, so the picker is looked up afterwards by polling.
        AppStartRule.send(AppStartRule.worker(start.openApp(APP_ID)), "getCities", "{}");
        ListView list = pickerList();
        Set<Object> rows = new HashSet<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(list.getAdapter().getItem(i));
        }
        // A repeated row collapses in the set: a city shown twice among 5 rows leaves 4 entries
        // and fails this check.
        assertEquals(rows.size(), list.getAdapter().getCount());
    }

    @Test
    public void getCitiesListsTheCallersHotCitiesAndCitiesAndAnswersThePickedOne() throws Exception {
        V8Worker worker = AppStartRule.worker(start.openApp(APP_ID));
        String picked = AppStartRule.send(worker, "getCities", "{\"customHotCities\":[{\"city\":\"Sanya\",\"adCode\":\"460200\"}],"
                + "\"customCities\":[{\"city\":\"Lhasa\",\"adCode\":\"540100\"}]}");
        ListView list = pickerList();
        // Only the caller's one hot city and one city are listed, with the hot city first.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Sanya", list.getAdapter().getItem(0));
        // Position 1 is the second row, Lhasa; the tap settles the pending call that await reads.
        list.performItemClick(null, 1, 1);
        JSONObject answer = AppStartRule.await(worker, picked);
        assertEquals("Lhasa", answer.getString("city"));
        assertEquals("540100", answer.getString("adCode"));
    }

    private static ListView pickerList() throws Exception {
        ListView list = null;
        // Polls for up to 10 seconds, idling the main looper each round so the dialog can show;
        // assertNotNull fails the test if none appears.
        for (long end = System.currentTimeMillis() + 10000; list == null && System.currentTimeMillis() < end; ) {
            AppStartRule.idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            list = dialog != null ? AppStartRule.find(dialog.getWindow().getDecorView(), ListView.class) : null;
        }
        assertNotNull(list);
        return list;
    }
}
