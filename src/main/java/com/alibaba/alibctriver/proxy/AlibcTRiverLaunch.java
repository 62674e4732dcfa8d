/*
 * Routes URLs that a mini program wants to open outside the container, and handles downgrades when
 * a page cannot be shown in it. openURL passes a URL through the interception center and, if it is
 * not intercepted, to every registered navigator. downgrade logs the failure and hands the URL to
 * openWithFallback. That method opens the URL directly through the app-link proxy, converts a
 * mini-program URL to an H5 one first, or opens it as is. Each app-link attempt ends in
 * handleLaunchResult, which records the outcome and, on failure, loads a download page in an H5
 * container.
 */
package com.alibaba.alibctriver.proxy;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.alibcprotocol.BCErrorEnum;
import com.alibaba.alibcprotocol.TRiverConstant;
import com.alibaba.alibcprotocol.base.AlibcProtocolConstant;
import com.alibaba.alibcprotocol.base.AlibcTradeContext;
import com.alibaba.alibcprotocol.base.AlibcUrlCheck;
import com.alibaba.alibcprotocol.callback.AppLinkOpenCallback;
import com.alibaba.alibcprotocol.container.AlibcContainerManager;
import com.alibaba.alibcprotocol.manager.AlibcInterceptCenter;
import com.alibaba.alibcprotocol.route.proxy.IAlibcApplinkProxy;
import com.alibaba.alibcprotocol.route.proxy.impl.AlibcProxy;
import com.alibaba.alibcprotocol.utils.AlibcProtocolUtils;
import com.alibaba.alibctriver.AlibcNavigateCenter;
import com.alibaba.alibctriver.AlibcTRiver;
import com.alibaba.baichuan.trade.common.mtop.NetworkRequestListener;
import com.alibaba.baichuan.trade.common.mtop.NetworkResponse;
import com.alibaba.baichuan.trade.common.network.NetWorkUtils;
import com.alibaba.baichuan.trade.common.ut.AlibcUserTracker;
import com.alibaba.baichuan.trade.common.ut.UserTrackUtils;
import com.alibaba.baichuan.trade.common.utils.AlibcLogger;
import com.alibaba.triver.kit.api.Page;
import com.alibaba.triver.open.proxy.IRouterProxy;

import java.util.HashMap;
import java.util.Map;

public class AlibcTRiverLaunch implements IRouterProxy {
    private static final String TAG = AlibcTRiverLaunch.class.getSimpleName();
    @Override
    public void openURL(Context context, Page page, String url, Bundle startParams, Bundle bundle) {
        // Empty or null URLs are logged and ignored.
        if (TextUtils.isEmpty(url)) {
            AlibcLogger.e(TAG, "navigateToOutside url is null");
            return;
        }

        // The "outside" scene tells the interception center that this navigation leaves the
        // container.
        boolean interceptFlag = AlibcInterceptCenter.shouldInterceptToLaunch(url, startParams, "outside");
        if (!interceptFlag) {
            // Every registered navigator receives the URL, not just the first; with none
            // registered, nothing is opened.
            for (AlibcNavigateCenter.IUrlNavigate navigate : AlibcNavigateCenter.getNavigateUrlList()) {
                navigate.openUrl(context, url);
            }
        } else {
            // Interception is recorded by OR-ing its bit into the shared link code, so bits set
            // earlier are kept.
            TRiverConstant.BC_LINK_CODE |= BCErrorEnum.PAGE_INTERCEPTOR_LAUNCH.getValue();
        }
    }

    @Override
    public void popToHome(Context context, Page page, Bundle bundle) {
        // Only logs; no navigation happens.
        AlibcLogger.i(TAG, "pop to home");
    }

    @Override
    public void downgrade(Context context, Page page, String url, int requestCode) {
        AlibcLogger.e(TAG, "down grade url: " + url);
        // Both values come from the original URL before any conversion and feed the show
        // parameters built in openWithFallback.
        boolean isMiniApp = AlibcProtocolUtils.verifyMiniappUrl(url);
        String bizType = AlibcProtocolUtils.getBizType(url);
        Map<String, String> errorUtParam = new HashMap<>();
        errorUtParam.put("url", url);
        // A 4G connection is logged as one download-failure reason; otherwise only requestCode 0
        // is logged, with a second message. Other request codes log nothing here but still fall
        // back.
        if ("4g".equals(NetWorkUtils.getNetWorkType(context))) {
            AlibcLogger.errorLog("baichuan", "OPEN@UC_CORE_DOWNLOAD_FAIL", "BC_API_CALL", "4G\u73af\u5883\u4e14\u4e0b\u8f7d\u5931\u8d25", errorUtParam);
        } else if (0 == requestCode) {
            AlibcLogger.errorLog("baichuan", "OPEN@UC_CORE_DOWNLOAD_FAIL", "BC_API_CALL", "UC\u5185\u6838\u4e0b\u8f7d\u5931\u8d25", errorUtParam);
        }
        openWithFallback(url, isMiniApp, bizType, context, page, requestCode);
    }

    private void openWithFallback(final String url, boolean isMiniApp, final String bizType, final Context context, final Page page, final int requestCode) {
        AlibcTradeContext alibcTradeContext = AlibcTradeContext.getInstance();
        Bundle globalExtras = AlibcTRiver.getInitResult().getBundle();
        // Show parameters combine the trade context's showParams and taokeParams with the biz
        // type, the mini-app flag and the bundle from the init result.
        final Map<String, String> showParams = AlibcProtocolUtils.obj2Map(alibcTradeContext.showParams, alibcTradeContext.taokeParams, bizType, isMiniApp, globalExtras);
        // 正则匹配是否命中协议特殊处理page
        boolean checkRes = AlibcUrlCheck.regularCheck(AlibcProtocolConstant.TUNION_URL_PATTERNS, url);

        // Branch order matters: a URL matching the special patterns is opened directly even if it
        // is also a mini-program URL.
        if (checkRes) {
            IAlibcApplinkProxy applinkProxy = (IAlibcApplinkProxy) AlibcProxy.get(IAlibcApplinkProxy.class);
            applinkProxy.openUrl(context, url, showParams, new AppLinkOpenCallback() {
                @Override
                public void getLinkUrl(boolean b, String platform, String errorMsg, int skuSource) {
                    // Start params come from the page's app when both exist; otherwise they are
                    // null and the session id falls back to an empty string.
                    final Bundle startParams = (page != null && page.getApp() != null) ? page.getApp().getStartParams() : null;
                    handleLaunchResult(b, skuSource, platform, context, requestCode, startParams);
                }

                @Override
                public void supportFail(String code, String msg) {
                    logLaunchError(code, msg);
                }
            });
        } else if (isMiniApp) {
            // Start time for the conversion cost reported by both callbacks.
            final long start = System.currentTimeMillis();
            AlibcProtocolUtils.convertUrl(url, new NetworkRequestListener() {
                @Override
                public void onSuccess(int code, NetworkResponse response) {
                    // A null response or null data ends the flow with nothing opened and no alarm
                    // tracked.
                    if (null != response) {
                        long stop = System.currentTimeMillis();
                        long costTime = stop - start;
                        Map<String, Object> result = response.data;
                        if (null != result) {
                            // The converted URL is read from the result entry and tracked with the
                            // elapsed time before it is opened.
                            String urlJS = String.valueOf(result.get("result"));
                            AlibcLogger.i(TAG, "convert转换接口返回url: " + urlJS);
                            com.alibaba.fastjson.JSONObject arg = new com.alibaba.fastjson.JSONObject();
                            arg.put("costTime", String.valueOf(costTime));
                            arg.put("originalUrl", urlJS);
                            AlibcUserTracker.getInstance().trackAlarm(true, "api_convertMiniappToH5_aliTradesdk", "", "", arg);
                            // An empty converted URL opens nothing.
                            if (!TextUtils.isEmpty(urlJS)) {
                                IAlibcApplinkProxy applinkProxy = (IAlibcApplinkProxy) AlibcProxy.get(IAlibcApplinkProxy.class);
                                applinkProxy.openUrl(context, urlJS, showParams, new AppLinkOpenCallback() {
                                    @Override
                                    public void getLinkUrl(boolean b, String platform, String errorMsg, int skuSource) {
                                        final Bundle startParams = (page != null && page.getApp() != null) ? page.getApp().getStartParams() : null;
                                        handleLaunchResult(b, skuSource, platform, context, requestCode, startParams);
                                    }

                                    @Override
                                    public void supportFail(String code, String msg) {
                                        logLaunchError(code, msg);
                                    }
                                });
                            }
                        }
                    }
                }

                @Override
                public void onError(int code, NetworkResponse response) {
                    long stop = System.currentTimeMillis();
                    long costTime = stop - start;
                    // The failure is tracked with its error code and message, and then the
                    // original, unconverted URL is opened instead.
                    AlibcLogger.e(TAG, "covert fail: code = " + response.errorCode + ", msg = " + response.errorMsg);
                    com.alibaba.fastjson.JSONObject errorArg = new com.alibaba.fastjson.JSONObject();
                    errorArg.put("costTime", String.valueOf(costTime));
                    errorArg.put("originalUrl", url);
                    AlibcUserTracker.getInstance().trackAlarm(false, "api_convertMiniappToH5_aliTradesdk", response.errorCode, response.errorMsg, errorArg);

                    IAlibcApplinkProxy applinkProxy = (IAlibcApplinkProxy) AlibcProxy.get(IAlibcApplinkProxy.class);
                    applinkProxy.openUrl(context, url, showParams, new AppLinkOpenCallback() {
                        @Override
                        public void getLinkUrl(boolean b, String platform, String errorMsg, int skuSource) {
                            final Bundle startParams = (page != null && page.getApp() != null) ? page.getApp().getStartParams() : null;
                            handleLaunchResult(b, skuSource, platform, context, requestCode, startParams);
                        }

                        @Override
                        public void supportFail(String code, String msg) {
                            logLaunchError(code, msg);
                        }
                    });
                }
            });
        } else {
            // The URL matched no special pattern and is not a mini-program URL, so it is opened as
            // is.
            IAlibcApplinkProxy applinkProxy = (IAlibcApplinkProxy) AlibcProxy.get(IAlibcApplinkProxy.class);
            applinkProxy.openUrl(context, url, showParams, new AppLinkOpenCallback() {
                @Override
                public void getLinkUrl(boolean b, String platform, String errorMsg, int skuSource) {
                    final Bundle startParams = (page != null && page.getApp() != null) ? page.getApp().getStartParams() : null;
                    handleLaunchResult(b, skuSource, platform, context, requestCode, startParams);
                }

                @Override
                public void supportFail(String code, String msg) {
                    logLaunchError(code, msg);
                }
            });
        }
    }

    /**
     * code carries the skuSource value from the app-link callback, not requestCode; both are
     * passed to the user track.
     */
    private void handleLaunchResult(boolean isSuccess, int code, String platform, Context context, int requestCode, Bundle params) {
        UserTrackUtils.sendApplinkUserTrack(null, isSuccess, code, "", requestCode);
        if (isSuccess) {
            AlibcLogger.i(TAG, "launch app success");
        } else {
            AlibcLogger.e(TAG, "launch app fail: code = " + code);
            // On failure this platform value gets its own download page and any other platform
            // gets the general one; the caller's context is stored in the shared trade context
            // before loading.
            if ("tmall".equals(platform)) {
                AlibcTradeContext.getInstance().context = context;
                AlibcContainerManager.loadUrl("h5",
                        "https://pages.tmall.com/wow/mit/act/download",
                        params != null ? params.getString("sessionId") : "");
            } else {
                AlibcTradeContext.getInstance().context = context;
                AlibcContainerManager.loadUrl("h5",
                        "https://h5.m.taobao.com/bcec/downloadTaobao.html?appstore=false",
                        params != null ? params.getString("sessionId") : "");
            }
        }
    }

    /**
     * supportFail is only logged; no fallback page is loaded.
     */
    private void logLaunchError(String code, String msg) {
        AlibcLogger.i(TAG, "code = " + code + ", msg = " + msg);
    }
}
