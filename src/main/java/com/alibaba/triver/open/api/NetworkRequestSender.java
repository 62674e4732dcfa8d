/*
 * Runs the bridge's HTTP, download and upload calls through the kernel's transport service, each
 * looked up through RVProxy on every call. send turns the bridge arguments into NetworkOptions and
 * copies them into an RVHttpRequest. It then makes a blocking httpRequest and dispatches count
 * events, and it answers by calling the callback before it returns. download hands a request to
 * the service's download queue and answers from the download callbacks. upload builds a whole
 * multipart body in memory and posts it. send and upload both flatten headers with firstValues and
 * turn the body into a result with ResponseConverter.
 */
package com.alibaba.triver.open.api;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeResponse;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.network.RVTransportService;
import com.alibaba.ariver.kernel.common.network.download.RVDownloadCallback;
import com.alibaba.ariver.kernel.common.network.download.RVDownloadRequest;
import com.alibaba.ariver.kernel.common.network.http.RVHttpRequest;
import com.alibaba.ariver.kernel.common.network.http.RVHttpResponse;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.mtop.monitor.RVCountDispatcher;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.utils.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends the network bridge's requests through the kernel's RVTransportService. A request that gets
 * no HTTP status answers {"ok": false, "status": -1, "statusText": ...}.
 */
public class NetworkRequestSender {

    private static final String TAG = "NetworkRequestSender";

    public interface ResponseCallback {
        void onResponse(Object responseObj);
    }

    /**
     * An empty method becomes GET, and any other method is uppercased, so "post" is sent as POST.
     * The float timeout is truncated, so 1500.9 becomes 1500.
     */
    public static void send(String appId, String appxDomain, String url, JSONObject headers, String method, String data,
                            float timeout, String dataType, ResponseCallback callback) {
        NetworkOptions.Builder builder = new NetworkOptions.Builder()
                .setUrl(url)
                .setMethod(TextUtils.isEmpty(method) ? "GET" : method.toUpperCase())
                .setData(data)
                .parseDataType(dataType)
                .setTimeout((int) timeout);
        if (headers != null) {
            for (Map.Entry<String, Object> entry : headers.entrySet()) {
                // String.valueOf turns a null header value into the text "null" rather than
                // dropping the header.
                builder.putHeader(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        NetworkOptions options = builder.build();
        // This stays null when building or sending throws, which sends control to the failure
        // answer below.
        RVHttpResponse response = null;
        long startTime = System.currentTimeMillis();
        try {
            RVHttpRequest.Builder request = RVHttpRequest.newBuilder()
                    .url(options.getUrl())
                    .method(options.getMethod())
                    .headers(options.getHeaders())
                    .timeout(options.getTimeout());
            // A null body sends no request data; otherwise the string is sent as UTF-8 bytes.
            if (options.getData() != null) {
                request.requestData(options.getData().getBytes("UTF-8"));
            }
            response = RVProxy.get(RVTransportService.class).httpRequest(request.build());
        } catch (Throwable e) {
            RVLogger.e(TAG, "send " + url + " error", e);
        }
        // counted for the page: a request (1) or a failed one (2, also for an error status), then
        // its duration (3)
        boolean failed = response == null || response.getStatusCode() < 0;
        RVCountDispatcher.NetworkEvent count = new RVCountDispatcher.NetworkEvent();
        // For example, a 200 counts as action 1, while a 404 or a missing response counts as
        // action 2.
        count.action = failed || response.getStatusCode() >= 400 ? 2 : 1;
        RVProxy.get(RVCountDispatcher.class).dispatch(count);
        RVCountDispatcher.NetworkEvent duration = new RVCountDispatcher.NetworkEvent();
        duration.action = 3;
        // The measured time starts before the request is built, so it also covers failed attempts.
        duration.duration = System.currentTimeMillis() - startTime;
        RVProxy.get(RVCountDispatcher.class).dispatch(duration);
        if (failed) {
            Map<String, Object> error = new HashMap<>();
            error.put("ok", false);
            error.put("status", -1);
            error.put("statusText", "request failed: " + url);
            callback.onResponse(error);
            return;
        }
        // Each response header keeps only its first value before conversion, using the data type
        // parsed from the bridge's dataType.
        callback.onResponse(ResponseConverter.convert(response.getStatusCode(), response.getResStream(),
                firstValues(response.getHeaders()), options.getDataType()));
    }

    /**
     * Downloads into the app's cache folder and answers {"apFilePath": ...}; a failure answers 12.
     */
    public static void download(Activity activity, String url, final BridgeCallback callback, String appId) {
        RVDownloadRequest request = new RVDownloadRequest();
        request.setDownloadUrl(url);
        // The file lands in <cacheDir>/ariver/<appId>, so each app id gets its own folder.
        request.setDownloadDir(activity.getApplicationContext().getCacheDir().getAbsolutePath()
                + File.separator + "ariver" + File.separator + appId);
        // The result arrives later through these callbacks, not through the return of this method.
        // Prepare and progress events send nothing to the bridge.
        RVProxy.get(RVTransportService.class).addDownload(request, new RVDownloadCallback() {
            @Override
            public void onPrepare(String url) {
            }

            @Override
            public void onProgress(String url, int progress) {
            }

            @Override
            public void onCancel(String url) {
                callback.sendBridgeResponse(new BridgeResponse.Error(12, "download canceled"));
            }

            @Override
            public void onFinish(String savePath) {
                JSONObject response = new JSONObject();
                // The saved path is converted with FileUtils.filePathToApUrl before it is
                // returned.
                response.put("apFilePath", FileUtils.filePathToApUrl(savePath, ""));
                callback.sendJSONResponse(response);
            }

            @Override
            public void onFailed(String url, int errorCode, String errorMsg) {
                callback.sendBridgeResponse(new BridgeResponse.Error(12, errorMsg));
            }
        });
    }

    /**
     * Posts the file as multipart/form-data (field name, with the form data beside it) and answers
     * {"data": body, "statusCode": status}; a failure answers 12.
     */
    public static void upload(Activity activity, BridgeCallback callback, JSONObject formData, String filePath, String name,
                              String type, String url, JSONObject header) {
        // The boundary includes the current time in milliseconds, so two uploads started in the
        // same millisecond share a boundary string.
        String boundary = "----TriverBoundary" + System.currentTimeMillis();
        try {
            File file = new File(filePath);
            // The whole body, file included, is held in memory before sending, so a large file
            // needs that much heap.
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (formData != null) {
                for (Map.Entry<String, Object> entry : formData.entrySet()) {
                    // Each form field becomes its own part, in the JSON object's iteration order,
                    // and a null value is written as "null".
                    body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
                }
            }
            // The file part comes after all the form fields and is always labelled
            // application/octet-stream.
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"; filename=\""
                    + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    body.write(buffer, 0, len);
                }
            } finally {
                // The stream is closed even when a read throws. That exception then reaches the
                // outer catch and is answered with error 12.
                in.close();
            }
            // The closing delimiter needs the leading CRLF and the trailing "--" to end the
            // multipart body.
            body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));

            Map<String, String> headers = new HashMap<>();
            if (header != null) {
                for (Map.Entry<String, Object> entry : header.entrySet()) {
                    headers.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
            // This is put after the caller's headers, so it replaces a caller "Content-Type" entry
            // with exactly that key. It must carry the same boundary that was written into the
            // body.
            headers.put("Content-Type", "multipart/form-data; boundary=" + boundary);
            RVHttpResponse response = RVProxy.get(RVTransportService.class).httpRequest(RVHttpRequest.newBuilder()
                    .url(url).method("POST").headers(headers).requestData(body.toByteArray()).build());
            if (response == null || response.getStatusCode() < 0) {
                callback.sendBridgeResponse(new BridgeResponse.Error(12, "upload failed"));
                return;
            }
            Map<String, Object> result = ResponseConverter.convert(response.getStatusCode(), response.getResStream(),
                    firstValues(response.getHeaders()), NetworkOptions.Type.text);
            JSONObject json = new JSONObject();
            json.put("data", result.get("data"));
            json.put("statusCode", response.getStatusCode());
            callback.sendJSONResponse(json);
        } catch (Exception e) {
            RVLogger.e(TAG, "upload " + filePath + " error", e);
            callback.sendBridgeResponse(new BridgeResponse.Error(12, "upload failed"));
        }
    }

    /**
     * For each name, only the first listed value is kept. Entries with a null name, or with a null
     * or empty value list, are skipped.
     */
    private static Map<String, String> firstValues(Map<String, List<String>> headers) {
        Map<String, String> result = new HashMap<>();
        if (headers != null) {
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                // HttpURLConnection lists the status line under a null name.
                if (entry.getKey() != null && entry.getValue() != null && !entry.getValue().isEmpty()) {
                    result.put(entry.getKey(), entry.getValue().get(0));
                }
            }
        }
        return result;
    }
}
