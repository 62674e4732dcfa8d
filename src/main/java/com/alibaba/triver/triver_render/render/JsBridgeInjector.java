/*
 * Builds the JavaScript bridge scripts injected into a page's web view, and hands out a per-page
 * secret token. Each build method reads a bundled asset, replaces its startup-parameter
 * placeholder with one assignment per parameter, and replaces the view-id placeholder. The render
 * variant also embeds the page's token. TriverWebChromeClient requires that token at the front of
 * each bridge message. The token map is shared static state, guarded by synchronizing on the map
 * itself.
 */
package com.alibaba.triver.triver_render.render;

import android.text.TextUtils;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVConfigService;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.utils.IOUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;

import java.security.SecureRandom;
import java.util.Map;
import java.util.WeakHashMap;

public class JsBridgeInjector {
    private static final String LOG_TAG = "WVRenderUtils";

    /**
     * Cryptographically strong source, so a page script cannot predict another page's token.
     */
    private static final SecureRandom TOKEN_RANDOM = new SecureRandom();
    /**
     * Weak keys let a page's entry vanish once the page is garbage-collected. A plain WeakHashMap
     * is not thread-safe, so every access goes through the synchronized block below.
     */
    private static final Map<Page, String> BRIDGE_TOKENS = new WeakHashMap<>();

    /**
     * Returns the same token for a page on every call, creating it on first use. The result is
     * "bridge_token_" followed by 32 lowercase hex characters from 16 random bytes.
     */
    public static String getBridgeToken(Page page) {
        synchronized (BRIDGE_TOKENS) {
            String token = BRIDGE_TOKENS.get(page);
            if (token == null) {
                byte[] bytes = new byte[16];
                TOKEN_RANDOM.nextBytes(bytes);
                StringBuilder builder = new StringBuilder("bridge_token_");
                for (byte b : bytes) {
                    // OR-ing in 0x100 forces three hex digits, and substring(1) keeps the last
                    // two, so each byte gives exactly two characters. For example, byte 0x0a
                    // becomes 0x10a, then "10a", then "0a".
                    builder.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
                }
                token = builder.toString();
                BRIDGE_TOKENS.put(page, token);
            }
            return token;
        }
    }

    public static String buildBridgePart2Script(Map<String, String> params, Page page, String uniqueId) {

        String scriptFile = "h5_bridge_part2.js";
        // initialize alipay bridge
        String script = IOUtils.readAsset(RVProxy.get(RVEnvironmentService.class).getResources(null), scriptFile);

        // A missing or empty asset is returned as-is, with no substitution.
        if (TextUtils.isEmpty(script)) {
            RVLogger.d(LOG_TAG, "no bridge data defined!");
            return script;
        } else {
            String originStr = "AlipayJSBridge.startupParams='{startupParams}'";
            StringBuilder builder = new StringBuilder();
            for (String key : params.keySet()) {
                String value = params.get(key);
                // The value is inserted verbatim, so it must already be JavaScript source. For
                // example, key "a" with value "'x'" yields ";window.AlipayJSBridge.a='x';".
                builder.append(";window.AlipayJSBridge.").append(key).append("=").append(value).append(";");
            }
            if (!TextUtils.isEmpty(builder.toString())) {
                String finalStr = builder.toString();
                script = script.replace(originStr, finalStr);
            } else {
                RVLogger.d(LOG_TAG, "no params data defined!");
            }
            script = script.replace("console.log(\"begin load AlipayJSBridge\");", "console.log(\"begin load AlipayJSBridge from core raw\");");

            // 设置viewId
            return script.replace("'{APVIEWID}'", uniqueId);
        }
    }

    /**
     * Same substitutions as buildBridgePart2Script, but assignments target AlipayJSBridge without
     * "window.", and the page's bridge token is filled in last.
     */
    public static String buildRenderBridgeScript(Map<String, String> params, Page page, String uniqueId) {

        String scriptFile = "render_h5_bridge.js";
        // initialize alipay bridge
        String script = IOUtils.readAsset(RVProxy.get(RVEnvironmentService.class).getResources(null), scriptFile);

        if (TextUtils.isEmpty(script)) {
            RVLogger.d(LOG_TAG, "no bridge data defined!");
            return script;
        } else {
            String originStr = "AlipayJSBridge.startupParams='{startupParams}'";
            StringBuilder builder = new StringBuilder();
            for (String key : params.keySet()) {
                String value = params.get(key);
                builder.append(";AlipayJSBridge.").append(key).append("=").append(value).append(";");
            }
            if (!TextUtils.isEmpty(builder.toString())) {
                String finalStr = builder.toString();
                script = script.replace(originStr, finalStr);
            } else {
                RVLogger.d(LOG_TAG, "no params data defined!");
            }
            script = script.replace("console.log(\"begin load AlipayJSBridge\");", "console.log(\"begin load AlipayJSBridge from core raw\");");

            // 设置viewId
            script = script.replace("'{APVIEWID}'", uniqueId);

            // 注入bridge_token
            return script.replace("{bridge_token}", page != null ? getBridgeToken(page) : "");
        }
    }

    /**
     * 是否关闭goBack事件
     */
    public static boolean isCloseGoBackEvent() {
        // A missing service or a config failure counts as "not closed".
        try {
            return RVProxy.get(RVConfigService.class).getConfigBoolean("closeGoBackEvent", false);
        } catch (Exception e) {
            RVLogger.e(LOG_TAG, "closeGoBackEvent error", e);
            return false;
        }

    }
}
