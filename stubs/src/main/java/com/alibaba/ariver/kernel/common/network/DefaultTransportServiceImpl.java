package com.alibaba.ariver.kernel.common.network;

import com.alibaba.ariver.kernel.common.network.download.RVDownloadCallback;
import com.alibaba.ariver.kernel.common.network.download.RVDownloadRequest;
import com.alibaba.ariver.kernel.common.network.http.RVHttpRequest;
import com.alibaba.ariver.kernel.common.network.http.RVHttpResponse;
import com.alibaba.ariver.kernel.common.utils.RVLogger;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

// Stand-in for the mini-app kernel's default transport: plain HttpURLConnection. The status code is -1
// when the request could not be sent; the body stream (the error stream for 4xx/5xx) is the caller's to close.
public class DefaultTransportServiceImpl implements RVTransportService {
    private static final int DEFAULT_TIMEOUT = 10000;

    @Override
    public RVHttpResponse httpRequest(RVHttpRequest request) {
        RVHttpResponse response = new RVHttpResponse();
        response.setStatusCode(-1);
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            int timeout = request.getTimeout() > 0 ? (int) request.getTimeout() : DEFAULT_TIMEOUT;
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod(request.getMethod());
            if (request.getHeaders() != null) {
                for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (request.getRequestData() != null && !"GET".equals(request.getMethod())) {
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                out.write(request.getRequestData());
                out.close();
            }
            int code = conn.getResponseCode();
            InputStream body = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            response.setStatusCode(code);
            response.setHeaders(conn.getHeaderFields());
            response.setResStream(body);
        } catch (Throwable e) {
            RVLogger.e("AriverKernel:Transport", "request " + request.getUrl() + " failed", e);
        }
        return response;
    }

    /** Downloads the url into the request's directory (named after the url's last segment), on the calling thread. */
    @Override
    public void addDownload(RVDownloadRequest request, RVDownloadCallback callback) {
        String url = request.getDownloadUrl();
        try {
            String name = request.getDownloadFileName();
            if (name == null || name.trim().isEmpty()) {
                String path = new URL(url).getPath();
                name = path.substring(path.lastIndexOf('/') + 1);
            }
            File file = new File(request.getDownloadDir(), name.isEmpty() ? "download" : name);
            file.getParentFile().mkdirs();
            callback.onPrepare(url);
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(DEFAULT_TIMEOUT);
            conn.setReadTimeout(DEFAULT_TIMEOUT);
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                callback.onFailed(url, code, "http status " + code);
                return;
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new java.io.FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                out.close();
                in.close();
            }
            callback.onFinish(file.getAbsolutePath());
        } catch (Throwable e) {
            RVLogger.e("AriverKernel:Transport", "download " + url + " failed", e);
            callback.onFailed(url, 2, String.valueOf(e.getMessage()));
        }
    }
}
