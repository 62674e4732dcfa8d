/*
 * Exercises AppInfoCenter.updateApp against canned gateway replies served by AppStartRule. The
 * number of requests to AppInfoDefaultRequestClient.API is what separates a network fetch from a
 * cache hit. The single test runs in a fixed order: first fetch, cached read, expiry forced by
 * back-dating the stored AppInfoDao, refetch, then a failing reply. update() turns the
 * asynchronous callback into a return value or a thrown UpdateAppException by waiting on a latch.
 * "*" is the same second key given to UpdateAppParam, AppInfoCache and AppInfoStorage.
 */
package com.alibaba.triver.appinfo;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.resource.api.appinfo.UpdateAppCallback;
import com.alibaba.ariver.resource.api.appinfo.UpdateAppException;
import com.alibaba.ariver.resource.api.appinfo.UpdateAppParam;
import com.alibaba.ariver.resource.api.models.AppInfoQuery;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.proxy.RVAppInfoManager;
import com.alibaba.triver.appinfo.channel.AppInfoDefaultRequestClient;
import com.alibaba.triver.appinfo.core.AppInfoCache;
import com.alibaba.triver.appinfo.core.AppInfoStrategy;
import com.alibaba.triver.appinfo.storage.AppInfoDao;
import com.alibaba.triver.appinfo.storage.AppInfoStorage;
import com.alibaba.triver.testing.AppStartRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class AppInfoCenterTest {
    private static final String APP_ID = "3000000001";

    @Rule
    public AppStartRule start = new AppStartRule();

    @Before
    public void setUp() {
        // the app-info proxies are the ones the manifests register
        start.init();
    }

    @Test
    public void appInfoIsFetchedCachedRefetchedWhenExpiredAndFailuresReported() throws Exception {
        answer(APP_ID, "1.0.0");
        // The first update has nothing cached, so it makes exactly one request.
        assertEquals(APP_ID, update().get(0).getAppId());
        assertEquals(1, start.getCallCount(AppInfoDefaultRequestClient.API));

        // a second ask is answered from the cache
        assertEquals(AppInfoStrategy.NONE, AppInfoCache.getAppInfoStrategy(APP_ID, "*"));
        // Reading through RVAppInfoManager must not add a request, so the count stays at 1.
        AppModel cached = RVProxy.get(RVAppInfoManager.class).getAppModel(new AppInfoQuery(APP_ID));
        assertEquals("1.0.0", cached.getAppVersion());
        assertEquals(1, start.getCallCount(AppInfoDefaultRequestClient.API));

        // an expired entry is fetched again
        AppInfoDao dao = AppInfoStorage.getInstance().getAppInfo(APP_ID, "*");
        // Trace: 2 * 24 * 3600 * 1000 = 172800000 ms, so the entry is stamped two days before now.
        // It must be saved back through saveAppInfo, or getAppInfoStrategy still sees the fresh
        // stamp.
        dao.lastRequestTimeStamp = System.currentTimeMillis() - 2 * 24 * 3600 * 1000L;
        AppInfoStorage.getInstance().saveAppInfo(dao);
        assertEquals(AppInfoStrategy.SYNC_LOAD, AppInfoCache.getAppInfoStrategy(APP_ID, "*"));
        // The canned reply moves to 1.1.0, so a real refetch can be told from the cached 1.0.0.
        answer(APP_ID, "1.1.0");
        assertEquals("1.1.0", update().get(0).getAppVersion());
        // The expired entry cost a second request.
        assertEquals(2, start.getCallCount(AppInfoDefaultRequestClient.API));

        // a failed request reaches the callback with the gateway's code
        write("{\"ret\":[\"FAIL_BIZ_APP_OFFLINE::app is offline\"],\"data\":{}}");
        // One-slot array so that the anonymous callback can hand its result out. The latch lets
        // the test wait for either callback.
        final UpdateAppException[] error = new UpdateAppException[1];
        final CountDownLatch latch = new CountDownLatch(1);
        new AppInfoCenter().updateApp(new UpdateAppParam(APP_ID, "*"), new UpdateAppCallback() {
            @Override
            public void onSuccess(List<AppModel> appModels) {
                latch.countDown();
            }

            @Override
            public void onError(UpdateAppException e) {
                error[0] = e;
                latch.countDown();
            }
        });
        // await's result is not checked. If no callback comes within 20 seconds, error[0] stays
        // null and assertNotNull fails.
        latch.await(20, TimeUnit.SECONDS);
        assertNotNull(error[0]);
        // The code is the part of the ret entry before "::".
        assertEquals("FAIL_BIZ_APP_OFFLINE", error[0].getCode());
    }

    /**
     * Blocks up to 20 seconds. result holds either the list or the exception, so one slot serves
     * both callbacks. On a timeout it returns null, and the caller's get(0) throws.
     */
    private List<AppModel> update() throws Exception {
        final Object[] result = new Object[1];
        final CountDownLatch latch = new CountDownLatch(1);
        new AppInfoCenter().updateApp(new UpdateAppParam(APP_ID, "*"), new UpdateAppCallback() {
            @Override
            public void onSuccess(List<AppModel> appModels) {
                result[0] = appModels;
                latch.countDown();
            }

            @Override
            public void onError(UpdateAppException e) {
                result[0] = e;
                latch.countDown();
            }
        });
        latch.await(20, TimeUnit.SECONDS);
        if (result[0] instanceof UpdateAppException) {
            throw (UpdateAppException) result[0];
        }
        return (List<AppModel>) result[0];
    }

    /**
     * Registers app info for appId at the given version, with "app.zip" as its package.
     */
    private void answer(String appId, String version) throws Exception {
        start.appInfos(AppStartRule.appInfo(appId, version, "app.zip"));
    }

    /**
     * Serves a raw response body for the app-info API, so that a failing ret can be answered.
     */
    private void write(String json) throws Exception {
        start.answer(AppInfoDefaultRequestClient.API, json);
    }
}
