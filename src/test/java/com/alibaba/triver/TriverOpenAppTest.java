/*
 * Calls Triver.openApp with a URL that names a page but carries no _ariver_appid, and expects it
 * to return false.
 */
package com.alibaba.triver;

import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TriverOpenAppTest {

    @Test
    public void openAppWithoutAppIdFails() {
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(Triver.openApp(app, Uri.parse("https://m.example.com/app?page=pages/index/index"), null));
    }
}
