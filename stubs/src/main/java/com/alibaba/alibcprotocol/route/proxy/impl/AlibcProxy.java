/*
 * Sign-in, ads and app links here always end in failure or a signed-out state instead of reaching
 * an SDK.
 */
package com.alibaba.alibcprotocol.route.proxy.impl;

import android.content.Context;

import com.alibaba.alibcprotocol.callback.AlibcLoginCallback;
import com.alibaba.alibcprotocol.callback.AppLinkOpenCallback;
import com.alibaba.alibcprotocol.callback.CpsCommitCallback;
import com.alibaba.alibcprotocol.route.proxy.IAlibcAdProxy;
import com.alibaba.alibcprotocol.route.proxy.IAlibcApplinkProxy;
import com.alibaba.alibcprotocol.route.proxy.IAlibcLoginProxy;

import java.util.HashMap;
import java.util.Map;

// Stand-in for the Baichuan protocol's AlibcProxy: the registry of the trade SDK's optional proxies. Here sign-in is
// signed out, there is no ad and no Taobao client to open links in.
public class AlibcProxy {
    private static final Map<Class<?>, Object> PROXIES = new HashMap<>();

    static {
        PROXIES.put(IAlibcLoginProxy.class, new SignedOutLogin());
        PROXIES.put(IAlibcAdProxy.class, new NoAd());
        PROXIES.put(IAlibcApplinkProxy.class, new NoClient());
    }

    public static Object get(Class<?> clazz) {
        return PROXIES.get(clazz);
    }

    private static class SignedOutLogin implements IAlibcLoginProxy {
        @Override
        public boolean isLogin() {
            // This is fixed at false, so callers always see a signed-out user, whereas the real
            // login SDK reports the actual session state.
            return false;
        }

        @Override
        public void showLogin(AlibcLoginCallback callback) {
            callback.onFailure(-1, "sign-in is not available");
        }

        @Override
        public void logout(AlibcLoginCallback callback) {
            callback.onSuccess(null, null);
        }
    }

    private static class NoAd implements IAlibcAdProxy {
        @Override
        public String getClickId(String url, boolean miniApp) {
            return "";
        }

        @Override
        public void commitTaokeInfo(String url, Map<String, String> params, CpsCommitCallback callback) {
            callback.onFail("NO_AD", "ad sdk is not available");
        }

        @Override
        public void executeConvert(boolean miniApp, String bizType, String url, String recoveryId, CpsCommitCallback callback) {
            callback.onFail("NO_AD", "ad sdk is not available");
        }
    }

    private static class NoClient implements IAlibcApplinkProxy {
        @Override
        public void openUrl(Context context, String url, Map<String, ?> params, AppLinkOpenCallback callback) {
            // the client asked for (the "clientType" param), Taobao when none is named
            Object client = params != null ? params.get("clientType") : null;
            // This always reports failure with code -1 and opens nothing, whereas the real
            // app-link SDK tries the installed client.
            callback.getLinkUrl(false, client != null ? String.valueOf(client) : "taobao", url, -1);
        }
    }
}
