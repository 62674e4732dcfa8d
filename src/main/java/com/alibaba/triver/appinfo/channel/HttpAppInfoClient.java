/*
 * Fetches app info with a signed HTTP GET and turns the JSON reply into a CommonResponse holding a
 * list of TriverAppModel. request gathers client version, router version, user id, nick, utdid and
 * app key, and builds the miniapp-cx headers from them. It signs those headers together with the
 * query values through SignUtils, then adds the signature and utdid hash as further headers. The
 * host comes from the ChannelModel stored by setChannelModel, so that must be set before request
 * runs; the environment index picks its online or pre host. Each failure branch sets success false
 * with an error code and message, reports it to AppInfoMonitor and returns at once.
 */
package com.alibaba.triver.appinfo.channel;

import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.ariver.app.api.monitor.RVMonitor;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.network.RVTransportService;
import com.alibaba.ariver.kernel.common.network.http.RVHttpRequest;
import com.alibaba.ariver.kernel.common.network.http.RVHttpResponse;
import com.alibaba.ariver.kernel.common.service.RVAccountService;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.triver.Triver;
import com.alibaba.triver.appinfo.core.AppRequestParams;
import com.alibaba.triver.appinfo.config.AppInfoMonitor;
import com.alibaba.triver.kit.api.network.CommonResponse;
import com.alibaba.triver.kit.api.orange.TROrangeController;
import com.alibaba.triver.kit.api.proxy.IConfigProxy;
import com.alibaba.triver.kit.api.proxy.IEnvProxy;
import com.alibaba.triver.utils.SignUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpAppInfoClient implements AppInfoChannel2 {

    /**
     * Stored by setChannelModel; request reads its name for the monitor tag and its onlineHost or
     * preHost for the URL, and getGuardConfig hands back its guardConfig.
     */
    private RouterConfigModel.ChannelModel channelModel;

    private static final String LOG_TAG = "AppInfoCenter";

    /**
     * The checks run in a fixed order (utdid, app key, signature, then the transport result), so a
     * failure in an early check returns before any HTTP request is sent.
     */
    @Override
    public CommonResponse<List<TriverAppModel>, JSONObject> request(AppRequestParams sendRequestModel) {
        // A single start time serves every trackLaunch call and the overall cost log, so the
        // reported durations include header building and signing.
        long startTime = System.currentTimeMillis();
        // Monitor tag: a channel named "cdn" gives "cdn_ori", and a missing or unnamed channel
        // gives "cdnRequest_ori".
        String spmC = "cdnRequest_ori";
        if (channelModel != null && !TextUtils.isEmpty(channelModel.name)) {
            spmC = channelModel.name + "_ori";
        }
        // mainRequest must be non-null here; its first element is the app id and its second is the
        // requested version.
        String appId = sendRequestModel.mainRequest.first;
        String version = sendRequestModel.mainRequest.second;
        CommonResponse<List<TriverAppModel>, JSONObject> cdnResponse = new CommonResponse<>();
        // These helpers catch their own exceptions and return "" instead, but a proxy can still
        // return null, which is why the header code below checks each value for null.
        String version_client = getAppVersion();
        String version_router = AppInfoChannel.getInstance().getRouterVersion();
        String UserId = getUserId2();
        String UserNick = getUserNick();
        String utdid = Triver.getUtdid();
        // Without a utdid neither the header nor the signature can be built, so the method fails
        // with ERR_UTDID_NOT_FOUND and sends nothing.
        if (TextUtils.isEmpty(utdid)) {
            RVLogger.e(LOG_TAG, "utdid获取失败，降级回mtop请求。");
            cdnResponse.success = false;
            cdnResponse.errorCode = "ERR_UTDID_NOT_FOUND";
            cdnResponse.errorMsg = "utdid未找到";
            AppInfoMonitor.trackLaunchError(appId, version, spmC, startTime, System.currentTimeMillis(), cdnResponse.errorCode, cdnResponse.errorMsg, null);
            return cdnResponse;
        }
        // The app key is needed twice, once in the signed content and once as the mtopAppkey query
        // parameter, so an empty key ends the request here.
        String mtopAppKey = getAppKey();
        if (TextUtils.isEmpty(mtopAppKey)) {
            RVLogger.e(LOG_TAG, "mtopAppKey获取失败，降级回mtop请求。");
            cdnResponse.success = false;
            cdnResponse.errorCode = "ERR_MTOP_APPKEY_NOT_FOUND";
            cdnResponse.errorMsg = "mtopAppKey未找到";
            AppInfoMonitor.trackLaunchError(appId, version, spmC, startTime, System.currentTimeMillis(), cdnResponse.errorCode, cdnResponse.errorMsg, null);
            return cdnResponse;
        }
        // A version of "*" is both signed and sent as an empty value, so the signed line becomes
        // "version=" and the query carries version= with nothing after it.
        if (TextUtils.equals("*", version)) {
            version = "";
        }
        String fullUrl = sendRequestModel.oriUrl;
        Map<String, String> headers = new HashMap<>();
        // Header values are URL-encoded before they are both signed and sent, so the signature
        // covers the encoded form; urlEncode returns null for an empty string.
        headers.put("miniapp-cx-client-version", version_client == null ? "" : urlEncode(version_client));
        headers.put("miniapp-cx-router-version", version_router == null ? "" : urlEncode(version_router));
        headers.put("miniapp-cx-platform", urlEncode("Android"));
        headers.put("miniapp-cx-sdk-version", urlEncode("1.0.13"));
        headers.put("miniapp-cx-user-id", UserId == null ? "" : urlEncode(UserId));
        headers.put("miniapp-cx-user-nick", UserNick == null ? "" : urlEncode(UserNick));
        headers.put("miniapp-cx-utdid", urlEncode(utdid));
        // content to sign: method, headers by key, blank line, then the query parameters
        List<String> sortedHeaderKey = SignUtils.sortedList(headers.keySet());
        // The order of the header lines comes from SignUtils.sortedList, and "GET" always comes
        // first as the method line.
        List<String> sortedHeader = new ArrayList<>();
        sortedHeader.add("GET");
        for (String key : sortedHeaderKey) {
            StringBuilder sb = new StringBuilder();
            // Each header becomes one "key=value" line, for example "miniapp-cx-platform=Android".
            sb.append(key).append("=").append(headers.get(key));
            sortedHeader.add(sb.toString());
        }
        // This empty entry separates the header lines from the query-parameter lines.
        sortedHeader.add("");
        // These four lines use the raw values, in the same order as the query parameters appended
        // to the URI below.
        sortedHeader.add("appId=" + appId);
        sortedHeader.add("mtopAppkey=" + mtopAppKey);
        sortedHeader.add("version=" + (version == null ? "" : version));
        sortedHeader.add("fullUrl=" + (fullUrl == null ? "" : fullUrl));
        // The signing time is measured and flow-logged before the result is checked, so this log
        // entry is written whether or not sign produced a value.
        long signStartTime = System.currentTimeMillis();
        String sign = SignUtils.sign(sortedHeader);
        long signEndTime = System.currentTimeMillis();
        String signLog = appId + " http request sign cost " + (signEndTime - signStartTime) + "ms.";
        RVProxy.get(RVMonitor.class).flowLog("APP_INFO_STATIC_SIGN_SUCCESS", signLog, "AppInfo", appId, null, null);
        RVLogger.d(LOG_TAG, signLog);
        // An empty signature ends the request with ERR_LOCAL_SIGN_FAIL.
        if (TextUtils.isEmpty(sign)) {
            RVLogger.e(LOG_TAG, "请求加签失败，降级回mtop请求。");
            cdnResponse.success = false;
            cdnResponse.errorCode = "ERR_LOCAL_SIGN_FAIL";
            cdnResponse.errorMsg = "本地签名生成失败";
            AppInfoMonitor.trackLaunchError(appId, version, spmC, startTime, System.currentTimeMillis(), cdnResponse.errorCode, cdnResponse.errorMsg, null);
            return cdnResponse;
        }
        // These two headers are added only after signing, so they are not part of the signed
        // content; adding them earlier would change what sign received.
        headers.put("miniapp-sign-content", sign);
        headers.put("miniapp-utdid-hash", AppInfoChannel.getInstance().getUtdidHash() + "");
        String host = null;
        try {
            // An envIndex that is empty or "0" selects onlineHost, and any other value (for
            // example "1") selects preHost.
            String envIndex = RVProxy.get(IEnvProxy.class).getEnvValue("envIndex");
            if (TextUtils.isEmpty(envIndex) || "0".equals(envIndex)) {
                host = channelModel.onlineHost;
            } else {
                host = channelModel.preHost;
            }
        } catch (Exception e) {
            // If the environment lookup throws, the online host is used.
            RVLogger.e(LOG_TAG, "http channel check env error", e);
            host = channelModel.onlineHost;
        }
        // Uri.Builder percent-encodes these query values, while the signature above was computed
        // over their unencoded form.
        Uri uri = Uri.parse(host).buildUpon()
                .appendQueryParameter("mtopAppkey", mtopAppKey)
                .appendQueryParameter("appId", appId)
                .appendQueryParameter("version", version == null ? "" : version)
                .appendQueryParameter("fullUrl", fullUrl == null ? "" : fullUrl)
                .build();

        // The timeout comes from remote config and defaults to 10000 ms; see getRequestTimeout.
        int timeout = getRequestTimeout();
        RVTransportService transportService = RVProxy.get(RVTransportService.class);
        RVHttpRequest rvHttpRequest = RVHttpRequest.newBuilder()
                .headers(headers)
                .method("GET")
                .url(uri.toString())
                .requestData(null)
                .timeout(timeout)
                .build();
        // retryTime and requestType travel as extra parameters for RVTransportService to
        // interpret.
        rvHttpRequest.addExtParams("retryTime", "0");
        // When the switch returns true the request is marked "sync", and otherwise it is marked
        // "async".
        boolean isDegradeToSync = TROrangeController.drowngradeSyncCdnRequest();
        if (isDegradeToSync) {
            rvHttpRequest.addExtParams("requestType", "sync");
        } else {
            rvHttpRequest.addExtParams("requestType", "async");
        }
        try {
            RVHttpResponse res = transportService.httpRequest(rvHttpRequest);
            // A null response from the transport is reported as ERR_EMPTY_RESPONSE.
            if (res == null) {
                cdnResponse.success = false;
                cdnResponse.errorCode = "ERR_EMPTY_RESPONSE";
                cdnResponse.errorMsg = "ERR_EMPTY_RESPONSE";
                AppInfoMonitor.trackLaunchError(appId, version, spmC, startTime, System.currentTimeMillis(), cdnResponse.errorCode, cdnResponse.errorMsg, null);
                return cdnResponse;
            }
            // Any 2xx status takes this path, so a 204 that has no body stream ends as
            // ERR_EMPTY_DATA.
            if (res.getStatusCode() >= 200 && res.getStatusCode() < 300) {
                InputStream resStream = res.getResStream();
                if (resStream == null) {
                    cdnResponse.success = false;
                    cdnResponse.errorCode = "ERR_EMPTY_DATA";
                    cdnResponse.errorMsg = "ERR_EMPTY_DATA";
                    AppInfoMonitor.trackLaunchError(appId, version, spmC, startTime, System.currentTimeMillis(), cdnResponse.errorCode, cdnResponse.errorMsg, null);
                    return cdnResponse;
                }
                // extractHeaders returns a case-sensitive HashMap, so the lowercase key is tried
                // first and "Content-Type" second.
                Map<String, String> responseHeaders = extractHeaders(res);
                String contentType = responseHeaders.get("content-type");
                if (TextUtils.isEmpty(contentType)) {
                    contentType = responseHeaders.get("Content-Type");
                }
                // The charset is taken from the content type when one is given, and UTF-8 is used
                // otherwise.
                String data = readAsString(resStream, contentType);
                if (data == null) {
                    cdnResponse.success = false;
                    cdnResponse.errorCode = "ERR_EMPTY_DATA";
                    cdnResponse.errorMsg = "ERR_EMPTY_DATA";
                    AppInfoMonitor.trackLaunchError(appId, version, spmC, startTime, System.currentTimeMillis(), cdnResponse.errorCode, cdnResponse.errorMsg, null);
                    return cdnResponse;
                }
                RVLogger.d(LOG_TAG, appId + " response data:" + data);
                List<TriverAppModel> infos = null;
                try {
                    // The body must be a JSON array of app models; malformed JSON gives
                    // ERR_RESPONSE_PARSE with the parser's message.
                    infos = JSON.parseObject(data, new TypeReference<List<TriverAppModel>>() {
                    });
                } catch (Exception e) {
                    RVLogger.e(LOG_TAG, appId + "http channel send request error", e);
                    cdnResponse.success = false;
                    cdnResponse.errorCode = "ERR_RESPONSE_PARSE";
                    cdnResponse.errorMsg = e.getMessage();
                    AppInfoMonitor.trackLaunchError(appId, version, spmC, startTime, System.currentTimeMillis(), cdnResponse.errorCode, cdnResponse.errorMsg, null);
                    return cdnResponse;
                }
                // A body of "[]" or "null" counts as no data.
                if (infos == null || infos.isEmpty()) {
                    cdnResponse.success = false;
                    cdnResponse.errorCode = "ERR_EMPTY_DATA";
                    cdnResponse.errorMsg = "ERR_EMPTY_DATA";
                    AppInfoMonitor.trackLaunchError(appId, version, spmC, startTime, System.currentTimeMillis(), cdnResponse.errorCode, cdnResponse.errorMsg, null);
                    return cdnResponse;
                }
                // The response as a whole succeeds once the list is non-empty, even if single
                // models carry success false; those models are only reported as errors below.
                cdnResponse.success = true;
                cdnResponse.successData = infos;
                long endTime = System.currentTimeMillis();
                String requestLog = appId + " http SyncLoad request cost " + (endTime - startTime) + "ms.";
                RVProxy.get(RVMonitor.class).flowLog("APP_INFO_STATIC_REQUEST_SUCCESS", requestLog, "AppInfo", appId, null, null);
                RVLogger.d(LOG_TAG, requestLog);
                // Only models whose appId equals the requested one are reported; other entries
                // stay in successData but are not reported.
                for (TriverAppModel info : infos) {
                    if (info == null || !TextUtils.equals(appId, info.getAppId())) {
                        continue;
                    }
                    if (info.success) {
                        AppInfoMonitor.trackLaunchSuccess(appId, version, spmC, startTime, System.currentTimeMillis(), null );
                    } else {
                        AppInfoMonitor.trackLaunchError(appId, version, spmC, startTime, System.currentTimeMillis(), info.errorCode, info.errorMsg, null );
                    }
                }
                return cdnResponse;
            }
            // The transport's status code -1 is treated as a failed connection.
            if (res.getStatusCode() == -1) {
                cdnResponse.success = false;
                cdnResponse.errorCode = "ERR_CONNECT_FAILED";
                cdnResponse.errorMsg = "ERR_CONNECT_FAILED";
                AppInfoMonitor.trackLaunchError(appId, version, spmC, startTime, System.currentTimeMillis(), cdnResponse.errorCode, cdnResponse.errorMsg, null);
                return cdnResponse;
            }
            // Any other status, for example 404, becomes ERR_REQUEST_FAILED with the message
            // "errorCode::404".
            cdnResponse.success = false;
            cdnResponse.errorCode = "ERR_REQUEST_FAILED";
            cdnResponse.errorMsg = "errorCode::" + res.getStatusCode();
            AppInfoMonitor.trackLaunchError(appId, version, spmC, startTime, System.currentTimeMillis(), cdnResponse.errorCode, cdnResponse.errorMsg, null);
            return cdnResponse;

        } catch (Exception e) {
            // An exception from the transport, from reading the stream or from the monitor calls
            // becomes ERR_SYSTEM_ERROR, with the exception message as errorMsg.
            RVLogger.e(LOG_TAG, appId + "http channel send request error", e);
            cdnResponse.success = false;
            cdnResponse.errorCode = "ERR_SYSTEM_ERROR";
            cdnResponse.errorMsg = e.getMessage();
            AppInfoMonitor.trackLaunchError(appId, version, spmC, startTime, System.currentTimeMillis(), cdnResponse.errorCode, cdnResponse.errorMsg, null);
            return cdnResponse;
        }
    }

    /**
     * Stores the channel as given with no null check; request dereferences it when it picks the
     * host.
     */
    @Override
    public void setChannelModel(RouterConfigModel.ChannelModel channelModel) {
        this.channelModel = channelModel;
    }

    /**
     * Returns null while no channel has been set.
     */
    @Override
    public RouterConfigModel.GuardConfig getGuardConfig() {
        if (channelModel != null) {
            return channelModel.guardConfig;
        }
        return null;
    }

    /**
     * Like the three helpers below it, logs any exception and returns "", so callers get either a
     * value, "" or whatever the proxy returned (which can be null).
     */
    private static String getAppVersion() {
        try {
            return RVProxy.get(IEnvProxy.class).getEnvValue("appVersion");
        } catch (Exception e) {
            RVLogger.e(LOG_TAG, "http channel getAppVersion error", e);
        }
        return "";
    }

    private static String getAppKey() {
        try {
            return RVProxy.get(IEnvProxy.class).getEnvValue("appKey");
        } catch (Exception e) {
            RVLogger.e(LOG_TAG, "http channel getAppKey error", e);
        }
        return "";
    }

    /**
     * Passes null to getUserId, and getNick below gets the same null argument.
     */
    private static String getUserId2() {
        try {
            return RVProxy.get(RVAccountService.class).getUserId(null);
        } catch (Exception e) {
            RVLogger.e(LOG_TAG, "http channel getUserId error", e);
        }
        return "";
    }

    private static String getUserNick() {
        try {
            return RVProxy.get(RVAccountService.class).getNick(null);
        } catch (Exception e) {
            RVLogger.e(LOG_TAG, "http channel getUserNick error", e);
        }
        return "";
    }

    /**
     * Runs against the lowercased content type and captures letters, digits and hyphens, so
     * "application/json; charset=GBK" yields "gbk".
     */
    private static final Pattern CHARSET_PATTERN = Pattern.compile("charset=([a-z0-9-]+)");

    /**
     * Reads the whole stream in 1 KB chunks and closes it in the finally block even when reading
     * fails.
     */
    private static String readAsString(InputStream is, String contentType) {
        String charset = "utf-8";
        if (contentType != null) {
            Matcher matcher = CHARSET_PATTERN.matcher(contentType.toLowerCase());
            if (matcher.find()) {
                charset = matcher.group(1);
            }
        }

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = is.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, len);
            }
            // An unsupported charset name throws here; the catch logs it, and the bytes read so
            // far are then decoded with the platform default charset at the last line.
            return byteArrayOutputStream.toString(charset);
        } catch (Exception e) {
            RVLogger.e(LOG_TAG, "http channel readAsString error", e);
        } finally {
            try {
                is.close();
            } catch (Exception e) {
                RVLogger.e(LOG_TAG, "http channel readAsString error", e);
            }
        }
        return byteArrayOutputStream.toString();
    }

    /**
     * Keeps only the first value of each header, skips headers with an empty value list, and
     * stores a null header name under the key "_".
     */
    private static Map<String, String> extractHeaders(RVHttpResponse response) {
        Map<String, String> headers = new HashMap<String, String>();
        if (response.getHeaders() != null) {
            for (Map.Entry<String, List<String>> entry : response.getHeaders().entrySet()) {
                if (entry.getValue().size() > 0) {
                    headers.put(entry.getKey() == null ? "_" : entry.getKey(), entry.getValue().get(0));
                }
            }
        }
        return headers;
    }

    /**
     * Returns null both for an empty or null input and when encoding fails; otherwise encodes as
     * UTF-8 form data, so "a b" becomes "a+b".
     */
    private static String urlEncode(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        try {
            return URLEncoder.encode(str, "utf-8");
        } catch (Exception e) {
            RVLogger.e(LOG_TAG, "encode str error", e);
        }
        return null;
    }

    /**
     * Reads cndRequestTimeoutMillis from the triver_common_config group: "5000" gives 5000, while
     * a missing group, a missing key or a non-number such as "abc" (NumberFormatException is
     * caught) gives 10000.
     */
    public static int getRequestTimeout() {
        try {
            Map<String, String> configs = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
            if (configs == null) {
                return 10000;
            }
            String str_time = configs.get("cndRequestTimeoutMillis");
            if (TextUtils.isEmpty(str_time)) {
                return 10000;
            }
            return Integer.parseInt(str_time);
        } catch (Exception e) {
            RVLogger.e(LOG_TAG, "getTimeout error", e);
        }
        return 10000;
    }
}
