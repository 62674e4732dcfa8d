/*
 * Drives the auth JSAPIs of an app started by AppStartRule and checks the JSON each one answers.
 * Earlier user answers are written straight into KVStorageProxy under keys from
 * AuthStatusFetcher.buildStorageKey, where the scope name has "scope" appended, so the JSAPIs find
 * them as stored grants. The login state comes from whatever RemoteLogin.setLoginImpl last set on
 * the "OPEN" Mtop instance. Gateway replies are canned per API name with support.answer before the
 * app opens, and the app info is registered with support.appInfos before openApp.
 */
package com.alibaba.ariver.jsapi.security;

import static com.alibaba.triver.testing.AppStartRule.appInfo;
import static com.alibaba.triver.testing.AppStartRule.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.storage.KVStorageProxy;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.utils.TRiverUtils;
import com.alibaba.triver.support.ui.auth.settings.AuthStatusFetcher;
import com.alibaba.triver.testing.AppStartRule;
import com.taobao.tao.remotebusiness.login.IRemoteLogin;
import com.taobao.tao.remotebusiness.login.LoginContext;
import com.taobao.tao.remotebusiness.login.RemoteLogin;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import mtopsdk.mtop.intf.Mtop;

/** The auth JSAPIs of an opened app: signed out, the user's stored grants as getSetting lists them, and the settings page. */
@RunWith(RobolectricTestRunner.class)
public class OpenAuthExtensionTest {
    /**
     * Opened by the first two tests. The third test uses SCOPED_APP_ID so that its permission
     * block is what gets read.
     */
    private static final String APP_ID = "3000000000000001";
    /** An app of its own, as the app info of an opened app stays in the process. */
    private static final String SCOPED_APP_ID = "3000000000000005";
    /**
     * The gateway API that getAuthCode would reach for a code.
     */
    private static final String AUTH_CODE_API = "mtop.taobao.openlink.miniapp.auth.code.get";

    @Rule
    public AppStartRule support = new AppStartRule();

    /**
     * Without this reset, the signed-in stub from the getSetting test would stay on the shared
     * "OPEN" instance and sign in every later test.
     */
    @After
    public void tearDown() {
        RemoteLogin.setLoginImpl(Mtop.instance("OPEN", RuntimeEnvironment.getApplication()), null);
    }

    @Test
    public void signedOutUserInfoAndAuthCodeAnswerNotLoggedIn() throws Exception {
        support.appInfos(appInfo(APP_ID, "1.0.0", "app.zip"));
        // A successful code "c1" is served. A missing authCode further down can then only come
        // from the signed-out check and not from a failing gateway.
        support.answer(AUTH_CODE_API, "{\"ret\":[\"SUCCESS::ok\"],\"data\":{\"authCode\":\"c1\"}}");
        Page page = support.openApp(APP_ID).getActivePage();
        // getAuthCode takes its scopes as a JSONArray under "scopeNicks". The single scope
        // "auth_base" is used for both the refused call and the signed-out call.
        JSONArray scopes = new JSONArray(Collections.<Object>singletonList("auth_base"));
        // a scope the user never granted: refused before a code is asked for
        assertEquals("用户未授权", call(page, "getAuthCode", "scopeNicks", scopes).getString("errorMessage"));
        // the user granted the scope earlier: only the missing session stands between the app and a code
        RVProxy.get(KVStorageProxy.class).putString(APP_ID, AuthStatusFetcher.buildStorageKey(APP_ID, "auth_basescope"), "true");

        JSONObject userInfo = call(page, "getAuthUserInfo");
        // No login implementation is set, so both JSAPIs must answer error 11. The whole response
        // is joined to the assertion so that a failure prints it.
        assertEquals(String.valueOf(userInfo), 11, userInfo.getIntValue("error"));
        assertEquals("用户未登录", userInfo.getString("errorMessage"));
        JSONObject code = call(page, "getAuthCode", "scopeNicks", scopes);
        assertEquals(String.valueOf(code), 11, code.getIntValue("error"));
        // The stored grant must carry getAuthCode past the grant check. The answer keeps error 11
        // but may no longer carry the not-granted message asserted above.
        assertFalse(String.valueOf(code), "用户未授权".equals(code.getString("errorMessage")));
        // The code stays withheld even though the gateway stub would have handed out "c1".
        assertNull(code.get("authCode"));
    }

    @Test
    public void openSettingShowsTheSettingsPageAndBackReturnsToTheAppsPage() throws Exception {
        support.appInfos(appInfo(APP_ID, "1.0.0", "app.zip"));
        // The app is opened by URL rather than openApp: _ariver_appid picks the app and "page"
        // names the start page. The controller is kept so that back can be pressed on its
        // activity.
        ActivityController<? extends Activity> container = support.open("https://m.example.com/app?_ariver_appid=" + APP_ID + "&page=pages/index/index");
        App app = AppStartRule.app(container);
        Page first = app.getActivePage();

        call(first, "openSetting");
        // openSetting pushes the page asynchronously, so the main looper is drained before the
        // active page is read.
        AppStartRule.idle();
        Page settings = app.getActivePage();
        // The settings page is recognised by its URI equalling TRiverUtils.getAuthUrl() and by the
        // title its title bar shows.
        assertEquals(TRiverUtils.getAuthUrl(), settings.getPageURI());
        assertNotNull(AppStartRule.shown(settings.getPageContext().getTitleBar().getContent(), "设置"));
        container.get().onBackPressed();
        // assertSame requires the very Page object that was active before, so back must pop the
        // settings page and not reload the first page.
        assertSame(first, app.getActivePage());
    }

    @Test
    public void getSettingListsTheStoredGrantsAsTheServerConfirmsThem() throws Exception {
        // A session that is always valid with userId "u1", so getSetting gets past the login check
        // and asks the server.
        RemoteLogin.setLoginImpl(Mtop.instance("OPEN", RuntimeEnvironment.getApplication()), new IRemoteLogin() {
            @Override
            public boolean isSessionValid() {
                return true;
            }

            @Override
            public LoginContext getLoginContext() {
                LoginContext context = new LoginContext();
                context.userId = "u1";
                return context;
            }
        });
        // The app info JSON gains a permission block that declares three scopes in
        // nativeApiScopeConfig.
        support.appInfos(appInfo(SCOPED_APP_ID, "1.0.0", "app.zip") + ",\"permission\":{\"nativeApiScopeConfig\":"
                + "{\"scope.userInfo\":{},\"scope.location\":{},\"scope.camera\":{}}}");
        // The server confirms scope.userInfo as granted and scope.location as not granted, and
        // says nothing of scope.camera.
        support.answer("mtop.taobao.miniapp.auth.check",
                "{\"ret\":[\"SUCCESS::ok\"],\"data\":{\"authStatus\":{\"scope.userInfo\":true,\"scope.location\":false}}}");
        Page page = support.openApp(SCOPED_APP_ID).getActivePage();
        // the user's earlier answers, stored as the auth settings store them
        KVStorageProxy storage = RVProxy.get(KVStorageProxy.class);
        // Both scopes are stored as granted. For scope.location, the stored "true" meets the
        // server's false.
        storage.putString(SCOPED_APP_ID, AuthStatusFetcher.buildStorageKey(SCOPED_APP_ID, "scope.userInfoscope"), "true");
        storage.putString(SCOPED_APP_ID, AuthStatusFetcher.buildStorageKey(SCOPED_APP_ID, "scope.locationscope"), "true");

        JSONObject setting = call(page, "getSetting").getJSONObject("authSetting");
        // Trace: userInfo is stored true and the server says true, giving TRUE. Location is stored
        // true but the server says false, giving FALSE. Camera is declared but neither stored nor
        // confirmed, so it is left out.
        assertEquals(String.valueOf(setting), Boolean.TRUE, setting.get("scope.userInfo"));
        assertEquals(Boolean.FALSE, setting.get("scope.location"));
        assertFalse(setting.containsKey("scope.camera"));
    }
}
