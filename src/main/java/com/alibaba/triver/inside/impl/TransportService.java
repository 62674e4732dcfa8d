/*
 * Implements the kernel's HTTP and file-download transport on plain URLConnection. httpRequest
 * sends one request with the caller's headers plus Accept-Language and WebView cookies, and hands
 * back status, headers and body stream. addDownload writes a URL into a file in up to four
 * attempts. It resumes through a Range header from the bytes already on disk and starts over when
 * the server does not answer 206. Download results reach the caller through the callback rather
 * than a return value.
 */
package com.alibaba.triver.inside.impl;

import android.os.Build;
import android.os.LocaleList;
import android.util.Log;
import android.webkit.CookieManager;

import com.alibaba.ariver.kernel.common.network.RVTransportService;
import com.alibaba.ariver.kernel.common.network.download.RVDownloadCallback;
import com.alibaba.ariver.kernel.common.network.download.RVDownloadRequest;
import com.alibaba.ariver.kernel.common.network.http.RVHttpRequest;
import com.alibaba.ariver.kernel.common.network.http.RVHttpResponse;
import com.alibaba.ariver.kernel.common.utils.FileUtils;
import com.alibaba.ariver.kernel.common.utils.IOUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;
import java.util.Map;

public class TransportService implements RVTransportService {

    private static final String TAG = "AriverInt:TransportService";

    /**
     * Default connect and read timeout, used when a request gives no positive timeout of its own.
     */
    private static final int TIMEOUT_MS = 10 * 1000;

    @Override
    public RVHttpResponse httpRequest(RVHttpRequest request) {
        // The status stays -1 when a step before the reply throws. A 4xx or 5xx reply keeps its
        // status and headers, but has no stream, because getInputStream throws for those.
        RVHttpResponse response = new RVHttpResponse();
        response.setStatusCode(-1);
        try {
            URL url = new URL(request.getUrl());
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            // The request timeout is cast to int and used for both connect and read; 0 or less
            // falls back to ten seconds.
            conn.setConnectTimeout(request.getTimeout() > 0 ? (int) request.getTimeout() : TIMEOUT_MS);
            conn.setRequestMethod(request.getMethod());
            conn.setReadTimeout(request.getTimeout() > 0 ? (int) request.getTimeout() : TIMEOUT_MS);
            if (request.getHeaders() != null) {
                for (Map.Entry<String, String> entry : request.getHeaders().entrySet()) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }

            // These are added after the caller's headers with addRequestProperty, so they sit
            // beside any caller value of the same name instead of replacing it.
            conn.addRequestProperty("Accept-Language", getAcceptLanguage());
            conn.addRequestProperty("Cookie", CookieManager.getInstance().getCookie(request.getUrl()));


            // A body is written only for POST with non-null data; other methods send none.
            if ("POST".equals(request.getMethod())) {
                if (request.getRequestData() != null) {
                    conn.setDoOutput(true);
                    conn.getOutputStream().write(request.getRequestData());
                }
            }
            // The body stream is taken from the open connection and not closed here, so the caller
            // owns it.
            response.setStatusCode(conn.getResponseCode());
            response.setHeaders(conn.getHeaderFields());
            response.setResStream(conn.getInputStream());
        } catch (Throwable e) {
            RVLogger.e(TAG, "download app exception." + e);
        }
        return response;
    }

    @Override
    public void addDownload(RVDownloadRequest request, RVDownloadCallback callback) {
        String filePath = null;
        try {
            String downloadUrl = request.getDownloadUrl();
            String name = request.getDownloadFileName();
            if (name == null || "".equals(name.trim())) {
                name = request.getDownloadUrl().substring(request.getDownloadUrl().lastIndexOf("/"));
            } else {
                name = "/" + name;
            }
            filePath = FileUtils.combinePath(request.getDownloadDir(), name);

            // Kept across attempts, so each retry resumes from the byte count and total length
            // reached so far.
            DownloadState downloadState = new DownloadState();

            // The loop runs while the count is at least 0, so three retries mean up to four
            // attempts; each failed attempt lowers the count by one.
            int leftRetryCount = 3;
            boolean downloadSuccess = false;
            while (leftRetryCount >= 0) {
                InputStream is = null;
                RandomAccessFile in = null;
                byte[] bytes = null;
                try {
                    // Trace: an attempt that stored 600 of 1000 bytes and then failed leaves a
                    // 600-byte file. This call keeps 600, and the next request sends Range
                    // bytes=600- and appends from offset 600.
                    downloadState.downloadedBytes = checkDownloadedSize(filePath, downloadState.downloadedBytes);
                    File file = new File(filePath);
                    // totalBytes is still 0 on the first attempt, so this shortcut only finishes a
                    // file completed by an earlier attempt.
                    if (file.exists() && downloadState.totalBytes > 0 && file.length() == downloadState.totalBytes) {
                        callback.onFinish(filePath);
                        downloadSuccess = true;
                        break;
                    }
                    URL url = new URL(downloadUrl);
                    URLConnection connection = url.openConnection();

                    connection.setRequestProperty("Range", "bytes=" + downloadState.downloadedBytes + "-");
                    connection.setConnectTimeout(TIMEOUT_MS);
                    connection.setReadTimeout(TIMEOUT_MS);
                    is = connection.getInputStream();
                    // A resumed request that gets anything but 206 carries the whole body, so
                    // writing restarts at offset 0.
                    if (downloadState.downloadedBytes > 0 && connection instanceof HttpURLConnection
                            && ((HttpURLConnection) connection).getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                        downloadState.downloadedBytes = 0;
                    }
                    // The length is taken once. getContentLength returns -1 when the length is
                    // unknown, which keeps the total at or below 0, so it is read again on the
                    // next attempt.
                    if (downloadState.totalBytes <= 0) {
                        downloadState.totalBytes = connection.getContentLength();
                    }

                    RVLogger.d(TAG, "path:" + filePath);
                    if (FileUtils.create(filePath)) {
                        in = new RandomAccessFile(file, "rwd");
                        in.seek(downloadState.downloadedBytes);
                        bytes = IOUtils.getBuf(1024);
                        int len;
                        while ((len = is.read(bytes)) != -1) {
                            in.write(bytes, 0, len);
                            downloadState.downloadedBytes += len;
                        }
                        // A longer file left by an earlier download is cut to what was written.
                        in.setLength(downloadState.downloadedBytes);
                        callback.onFinish(filePath);
                        downloadSuccess = true;
                        break;
                    } else {// file could not be created, retry
                        leftRetryCount--;
                    }

                } catch (Throwable e) {
                    RVLogger.w(Log.getStackTraceString(e));
                    leftRetryCount--;
                } finally {
                    // Runs on every attempt, success or not, returning the pooled buffer and
                    // closing both streams before the next retry.
                    IOUtils.returnBuf(bytes);
                    IOUtils.closeQuietly(is);
                    IOUtils.closeQuietly(in);

                }

            }

            //达到了最大的重试次数，下载任务失败
            if (!downloadSuccess) {
                // Code 1 with the path means all attempts failed; code 2 with a null path comes
                // from an error outside the retry loop.
                callback.onFailed(filePath, 1, "download fail");
            }
        } catch (Throwable e) {
            RVLogger.e(TAG, "download app exception." + e);
            callback.onFailed(null, 2, e.getMessage());
        }
    }

    /**
     * Returns 0 when the file is missing or was deleted for a size mismatch, and downloadSize
     * otherwise. The caller stores the result as the resume offset.
     */
    private long checkDownloadedSize(String filePath, long downloadSize) {
        RVLogger.d("checkDownloadedSize -- path " + filePath + " downloaded " + downloadSize);
        File file = new File(filePath);
        if (!file.exists()) return 0;
        // An existing file is deleted only when a positive expected size disagrees with its
        // length; with 0 it is kept and overwritten from the start.
        if (downloadSize > 0 && file.length() != downloadSize) {
            boolean res = file.delete();
            RVLogger.e("checkDownloadedSize -- delete old " + res);
            return 0;
        }
        return downloadSize;
    }

    /**
     * Mutable progress for one addDownload call: the bytes already in the file, and the expected
     * full length, which stays 0 until the server reports it.
     */
    private static class DownloadState {
        long downloadedBytes;
        long totalBytes;
    }



    /**
     * Builds the header from the first system locale: fr-FR gives
     * "fr-FR,fr;q=0.8,en-US;q=0.5,en;q=0.3", and Chinese locales produce the same shape. Any
     * exception falls back to the fixed zh-CN string.
     */
    private String getAcceptLanguage() {
        try {
            Locale locale;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = LocaleList.getDefault().get(0);
            } else {
                locale = Locale.getDefault();
            }
            String base = locale.getLanguage() + "-" + locale.getCountry();
            if ("zh".equals(locale.getLanguage())) {
                return base + ",zh;q=0.8,en-US;q=0.5,en;q=0.3";
            } else {
                return base + "," + locale.getLanguage() + ";q=0.8,en-US;q=0.5,en;q=0.3";
            }
        } catch (Exception e) {
            return "zh-CN,zh;q=0.8,en-US;q=0.5,en;q=0.3";
        }
    }
}
