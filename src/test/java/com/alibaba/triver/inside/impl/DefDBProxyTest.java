/*
 * Round-trips one cached app-info row through DefDBProxy. insertOrUpdate writes a dao that holds a
 * nested AppModel, and querySQL reads the table back into a map keyed by appId. execSQL then
 * deletes the row, and a new query must no longer hold it.
 */
package com.alibaba.triver.inside.impl;

import com.alibaba.ariver.resource.api.models.AppInfoModel;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.triver.appinfo.storage.AppInfoDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DefDBProxyTest {

    @Test
    public void writesAppInfoReadsItBackAndDeletesIt() {
        AppInfoModel infoModel = new AppInfoModel();
        infoModel.setAppId("3000000001");
        infoModel.setVersion("1.0.2");
        AppModel appModel = new AppModel();
        appModel.setAppInfoModel(infoModel);
        AppInfoDao dao = new AppInfoDao();
        dao.appId = "3000000001";
        dao.version = "1.0.2";
        dao.appInfo = appModel;
        dao.lastRequestTimeStamp = 1000L;
        dao.lastUsedTimeStamp = 2000L;
        // The apostrophe in extra checks that a value containing a quote survives both the write
        // and the read.
        dao.extra = "it's";

        DefDBProxy proxy = new DefDBProxy();
        assertTrue(proxy.isReady());
        assertTrue(proxy.insertOrUpdate(dao));

        // Rows come back keyed by appId with the nested model rebuilt, so its version can be read
        // through appInfo.
        Map<String, AppInfoDao> rows = proxy.querySQL("SELECT * FROM cached_app_info2");
        AppInfoDao read = rows.get("3000000001");
        assertEquals("1.0.2", read.version);
        assertEquals(2000L, read.lastUsedTimeStamp);
        assertEquals("it's", read.extra);
        assertEquals("1.0.2", read.appInfo.getAppInfoModel().getVersion());

        // The delete is raw SQL with the id written inline, and execSQL returns true for it.
        assertTrue(proxy.execSQL("DELETE FROM cached_app_info2 WHERE appId = '3000000001'"));
        assertFalse(proxy.querySQL("SELECT * FROM cached_app_info2").containsKey("3000000001"));
    }
}
