/*
 * Apps are opened with infos the rule serves, and JSAPIs are called on each app's active page,
 * with parameters given as name-value pairs. The gateway tests register an answer for an api name
 * or operation type. They then check both the reply and how many times the server was asked. The
 * permission tests set validDomain, official and jsapiList in an app's info and check which
 * navigations and calls go through.
 */
package com.alibaba.ariver.jsapi;

import static com.alibaba.triver.testing.AppStartRule.appInfo;
import static com.alibaba.triver.testing.AppStartRule.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.testing.AppStartRule;
import com.alibaba.triver.triver_render.render.WMLTRWebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** sendMtop and rpc from an opened app to the local server, and the permission checks of an app's calls and pages. */
@RunWith(RobolectricTestRunner.class)
public class GatewayAndPermissionJsApiTest {
    private static final String APP_ID = "3000000000000001";
    /** An app of its own, as the app info of an opened app stays in the process. */
    private static final String LIMITED_APP_ID = "3000000000000003";
    /**
     * Its info marks the app official and lists only request among its JSAPIs.
     */
    private static final String OFFICIAL_APP_ID = "3000000000000007";

    @Rule
    public AppStartRule support = new AppStartRule();

    @Test
    public void sendMtopAnswersTheGatewaysDataOrItsError() throws Exception {
        support.appInfos(appInfo(APP_ID, "1.0.0", "app.zip"));
        // Registered before the call; an api name with no registered answer is used below for the
        // failing case.
        support.answer("mtop.example.hello", "{\"ret\":[\"SUCCESS::ok\"],\"data\":{\"greeting\":\"hello\"}}");
        Page page = support.openApp(APP_ID).getActivePage();

        // data is passed as a JSON string, and the gateway's data object comes back under data.
        JSONObject answered = call(page, "sendMtop", "api", "mtop.example.hello", "v", "1.0", "data", "{\"name\":\"x\"}");
        assertEquals(String.valueOf(answered), "hello", answered.getJSONObject("data").getString("greeting"));
        assertNull(answered.get("error"));
        // The server saw exactly one request for this api.
        assertEquals(1, support.getCallCount("mtop.example.hello"));

        JSONObject unanswered = call(page, "sendMtop", "api", "mtop.example.absent", "v", "1.0");
        // An api with no registered answer comes back with FAIL_SYS_API_NOT_FOUNDED as its error.
        assertEquals(String.valueOf(unanswered), "FAIL_SYS_API_NOT_FOUNDED", unanswered.getString("error"));
    }

    @Test
    public void rpcPostsToTheRpcGatewayAndAnswersItsReply() throws Exception {
        // Points the rpc gateway at the local server's /rpc path; the property is set for the
        // whole process.
        System.setProperty("triver.rpc.gateway", support.getBaseUrl() + "/rpc");
        support.appInfos(appInfo(APP_ID, "1.0.0", "app.zip"));
        // The answer is keyed by the operationType the call sends, with resultStatus 1000 and the
        // result object.
        support.answer("com.example.ping", "{\"resultStatus\":1000,\"result\":{\"echo\":\"pong\"}}");
        Page page = support.openApp(APP_ID).getActivePage();

        // requestData is a JSON array string; the reply's result object is handed back as is.
        JSONObject reply = call(page, "rpc", "operationType", "com.example.ping", "requestData", "[{\"q\":1}]");
        assertEquals(String.valueOf(reply), "pong", reply.getJSONObject("result").getString("echo"));
        assertEquals(1, support.getCallCount("com.example.ping"));
    }

    @Test
    public void aPageNavigatesAndPushesToTheAppsVhostAndValidDomainOnly() throws Exception {
        String inside = support.getBaseUrl() + "/inside.html";
        support.writePackage("limited.zip", "app.json", "{\"pages\":[\"pages/index/index\"]}", "index.worker.js", "App({});",
                "index.html", "<script>location.href = '" + inside + "'; location.href = 'https://outside.example/away.html';</script>");
        // validDomain gives the local server's origin, so only the first of the two navigations is
        // in the app's list.
        support.appInfos(appInfo(LIMITED_APP_ID, "1.0.0", "limited.zip") + ",\"permission\":{\"validDomain\":[\"http://127.0.0.1\"]}");
        Page page = support.openApp(LIMITED_APP_ID).getActivePage();
        WMLTRWebView webView = (WMLTRWebView) page.getRender().getView();
        // The shadow of the core web view records the last url actually loaded.
        ShadowWebView core = shadowOf((WebView) webView.getCoreView());

        // Waits up to 20 s for the inside page to load.
        for (long end = System.currentTimeMillis() + 20000; !inside.equals(core.getLastLoadedUrl()) && System.currentTimeMillis() < end; ) {
            AppStartRule.idle();
        }
        // One more idle gives the second navigation its chance. The inside url is still the last
        // one loaded afterwards, so the outside one was never loaded.
        AppStartRule.idle();
        assertEquals(inside, core.getLastLoadedUrl());
        // a url param passes the JSAPI check under the app's vhost, not of another host
        assertEquals(4, call(page, "pushWindow", "url", "https://outside.example/away.html").getIntValue("error"));
        assertEquals(true, call(page, "pushWindow", "url", "https://" + LIMITED_APP_ID + ".hybrid.example/other.html").get("success"));
    }

    @Test
    public void anOfficialAppIsNotLimitedByItsPermissionModel() throws Exception {
        support.appInfos(appInfo(OFFICIAL_APP_ID, "1.0.0", "app.zip")
                + ",\"extendInfos\":{\"official\":\"true\"},\"permission\":{\"jsapiList\":[\"request\"]}");
        Page page = support.openApp(OFFICIAL_APP_ID).getActivePage();

        // setTinyLocalStorage is not in jsapiList, yet it succeeds because the app is official.
        assertEquals(Boolean.TRUE, call(page, "setTinyLocalStorage", "key", "a", "data", "1").get("success"));
    }
}
