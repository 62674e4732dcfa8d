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

import mtopsdk.mtop.common.MtopNetworkProp;
import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.intf.Mtop;

// Stand-in for the gateway SDK's MtopBusiness: sends one MtopRequest as real HTTP, POST <baseUrl>/gw/<api>/<version>/ with the
// request's data JSON as the body. A request that gets no answer reports ANDROID_SYS_NETWORK_ERROR, an answer that is not the
// gateway's JSON ANDROID_SYS_JSONDATA_PARSE_ERROR, as the gateway SDK does.
public class MtopBusiness {
    private static final int TIMEOUT = 15000;
    private final Mtop mtop;
    private final MtopRequest request;
    private final String ttid;
    private String openBiz;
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

    public MtopResponse syncRequest() {
        String api = request.getApiName();
        String v = request.getVersion();
        HttpURLConnection conn = null;
        try {
            String url = mtop.getBaseUrl() + "/gw/" + URLEncoder.encode(api, "UTF-8") + "/" + URLEncoder.encode(String.valueOf(v), "UTF-8") + "/";
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            if (ttid != null) {
                conn.setRequestProperty("x-ttid", ttid);
            }
            if (openBiz != null) {
                conn.setRequestProperty("x-open-biz", openBiz);
            }
            OutputStream out = conn.getOutputStream();
            out.write(String.valueOf(request.getData()).getBytes(StandardCharsets.UTF_8));
            out.close();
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
