/*
 * Unlike the gateway SDK, which signs every request, this stub adds no signature headers to what
 * it sends.
 */
package com.taobao.tao.remotebusiness;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import com.taobao.tao.remotebusiness.login.RemoteLogin;

import mtopsdk.common.util.StringUtils;

import mtopsdk.mtop.common.MtopNetworkProp;
import mtopsdk.mtop.domain.ApiTypeEnum;
import mtopsdk.mtop.domain.JsonTypeEnum;
import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.intf.Mtop;
import mtopsdk.xstate.XState;

// Stand-in for the gateway SDK's MtopBusiness: sends one MtopRequest as real HTTP, POST <baseUrl>/gw/<api>/<version>/ (GET with ?data=) with the
// request's data JSON as the body. A request that gets no answer reports ANDROID_SYS_NETWORK_ERROR, an answer that is not the
// gateway's JSON ANDROID_SYS_JSONDATA_PARSE_ERROR, as the gateway SDK does. A request that needs a session while nobody is
// signed in (RemoteLogin) is not sent: it gets the gateway's not-logged-in answer, FAIL_SYS_SESSION_EXPIRED.
public class MtopBusiness {
    private static final int TIMEOUT = 15000;
    static final String SESSION_EXPIRED = "FAIL_SYS_SESSION_EXPIRED::Session过期";
    private final Mtop mtop;
    private final MtopRequest request;
    private final String ttid;
    private String openBiz;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final Map<String, String> queryParameters = new LinkedHashMap<>();
    private MethodEnum method = MethodEnum.POST;
    private int connectTimeout = TIMEOUT;
    private int socketTimeout = TIMEOUT;
    private IRemoteBaseListener listener;
    public final MtopNetworkProp mtopProp = new MtopNetworkProp();

    private MtopBusiness(Mtop mtop, MtopRequest request, String ttid) {
        this.mtop = mtop;
        this.request = request;
        this.ttid = ttid;
    }

    public static MtopBusiness build(Mtop mtop, MtopRequest request, String ttid) {
        return new MtopBusiness(mtop, request, ttid);
    }

    public static MtopBusiness build(Mtop mtop, MtopRequest request) {
        return new MtopBusiness(mtop, request, mtop.getMtopConfig().ttid);
    }

    /** The open business the request is sent for, as header x-open-biz. */
    public MtopBusiness setOpenBiz(String openBiz) {
        this.openBiz = openBiz;
        return this;
    }

    public Mtop getMtopInstance() {
        return mtop;
    }

    /** Sent as request headers. */
    public MtopBusiness headers(Map<String, String> headers) {
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    this.headers.put(entry.getKey(), entry.getValue());
                }
            }
        }
        return this;
    }

    public MtopBusiness setMiniAppKey(String appKey) {
        return header("x-mini-appkey", appKey);
    }

    public MtopBusiness setRequestSourceAppKey(String appKey) {
        return header("x-req-appkey", appKey);
    }

    public MtopBusiness setOpenBizData(String data) {
        return header("x-open-biz-data", data);
    }

    public MtopBusiness setPageUrl(String pageUrl) {
        return header("x-page-url", pageUrl);
    }

    public MtopBusiness setPageName(String pageName) {
        return header("x-page-name", pageName);
    }

    /** The open-API signature parameters: the app key (and its secret, never held here) as header x-open-appkey. */
    public MtopBusiness addOpenApiParams(String appKey, String accessToken) {
        return header("x-open-appkey", appKey);
    }

    public MtopBusiness addHttpQueryParameter(String key, String value) {
        if (key != null && value != null) {
            queryParameters.put(key, value);
        }
        return this;
    }

    public MtopBusiness reqMethod(MethodEnum method) {
        this.method = method == null ? MethodEnum.POST : method;
        return this;
    }

    public MtopBusiness setConnectionTimeoutMilliSecond(int timeout) {
        connectTimeout = timeout > 0 ? timeout : TIMEOUT;
        return this;
    }

    public MtopBusiness setSocketTimeoutMilliSecond(int timeout) {
        socketTimeout = timeout > 0 ? timeout : TIMEOUT;
        return this;
    }

    /** The domains are kept; every request goes to the base address (Mtop.getBaseUrl). */
    public MtopBusiness setCustomDomain(String online, String pre, String daily) {
        mtopProp.customOnlineDomain = online;
        mtopProp.customPreDomain = pre;
        mtopProp.customDailyDomain = daily;
        return this;
    }

    public MtopBusiness setCustomDomain(String online) {
        mtopProp.customOnlineDomain = online;
        return this;
    }

    // The answer is read as the gateway's JSON whatever the type; no business id, login UI or security token here.
    public MtopBusiness setJsonType(JsonTypeEnum jsonType) {
        return this;
    }

    public MtopBusiness setBizId(int bizId) {
        return this;
    }

    public MtopBusiness showLoginUI(boolean show) {
        return this;
    }

    public MtopBusiness useWua() {
        return this;
    }

    public MtopBusiness registerListener(IRemoteBaseListener listener) {
        this.listener = listener;
        return this;
    }

    /** Sends the request on a thread of its own and tells the listener: onSuccess, onSystemError (ANDROID_SYS_*, FAIL_SYS_*) or onError. */
    public void startRequest() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MtopResponse response = syncRequest();
                IRemoteBaseListener target = listener;
                if (target == null) {
                    return;
                }
                String code = String.valueOf(response.getRetCode());
                if (response.isApiSuccess()) {
                    target.onSuccess(0, response, null, null);
                } else if (code.startsWith("ANDROID_SYS") || code.startsWith("FAIL_SYS")) {
                    target.onSystemError(0, response, null);
                } else {
                    target.onError(0, response, null);
                }
            }
        }, "MtopBusiness").start();
    }

    private MtopBusiness header(String name, String value) {
        if (value != null) {
            headers.put(name, value);
        }
        return this;
    }

    public MtopResponse syncRequest() {
        String api = request.getApiName();
        String v = request.getVersion();
        if (request.isNeedSession() && !RemoteLogin.isSessionValid(mtop, mtopProp.userInfo)) {
            // nobody signed in: the gateway's answer to a request that needs a session
            return parse(api, v, ("{\"api\":\"" + api + "\",\"v\":\"" + v + "\",\"ret\":[\"" + SESSION_EXPIRED
                    + "\"],\"data\":{}}").getBytes(StandardCharsets.UTF_8));
        }
        HttpURLConnection conn = null;
        try {
            String url = mtop.getBaseUrl() + "/gw/" + URLEncoder.encode(api, "UTF-8") + "/" + URLEncoder.encode(String.valueOf(v), "UTF-8") + "/";
            boolean get = method == MethodEnum.GET;
            StringBuilder query = new StringBuilder();
            if (get) {
                queryParameters.put("data", String.valueOf(request.getData()));
            }
            for (Map.Entry<String, String> entry : queryParameters.entrySet()) {
                query.append(query.length() == 0 ? "?" : "&").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            conn = (HttpURLConnection) new URL(url + query).openConnection();
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(socketTimeout);
            conn.setRequestMethod(get ? "GET" : "POST");
            conn.setDoOutput(!get);
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                conn.setRequestProperty(entry.getKey(), entry.getValue());
            }
            String accessToken = XState.getValue(StringUtils.concatStr(mtop.getInstanceId(), mtopProp.openAppKey), "accessToken");
            if (mtopProp.apiType == ApiTypeEnum.ISV_OPEN_API && accessToken != null) {
                conn.setRequestProperty("x-access-token", accessToken);
            }
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            if (ttid != null) {
                conn.setRequestProperty("x-ttid", ttid);
            }
            if (openBiz != null) {
                conn.setRequestProperty("x-open-biz", openBiz);
            }
            if (!get) {
                OutputStream out = conn.getOutputStream();
                out.write(String.valueOf(request.getData()).getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            byte[] body = readAll(in);
            MtopResponse response = parse(api, v, body);
            response.setResponseCode(code);
            response.setHeaders(conn.getHeaderFields());
            return response;
        } catch (Exception e) {
            MtopResponse response = new MtopResponse(api, v, "ANDROID_SYS_NETWORK_ERROR", String.valueOf(e.getMessage()));
            response.setResponseCode(-1);
            return response;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static MtopResponse parse(String api, String v, byte[] body) {
        MtopResponse response;
        try {
            JSONObject json = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
            JSONArray ret = json == null ? null : json.getJSONArray("ret");
            String first = ret == null || ret.isEmpty() ? "" : String.valueOf(ret.get(0));
            int split = first.indexOf("::");
            response = new MtopResponse(api, v, split < 0 ? first : first.substring(0, split), split < 0 ? "" : first.substring(split + 2));
        } catch (Exception e) {
            response = new MtopResponse(api, v, "ANDROID_SYS_JSONDATA_PARSE_ERROR", String.valueOf(e.getMessage()));
        }
        response.setBytedata(body);
        return response;
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in == null) {
            return out.toByteArray();
        }
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }
}
