/*
 * Serves mini-app images by fetching them over the network on demand. getResource accepts only
 * URLs that end in .png or .jpg after UrlUtils.purifyUrl. For those it returns a Resource whose
 * stream opens nothing until its first read; then fetchStream takes the response from
 * PrefetchReporter's cache or from RVTransportService. When a read reaches end of stream, the
 * active page is told the container is ready, but only if its context is an OpenEmbedPageContext.
 * setNode must run first, because with no bound App every query returns null.
 */
package com.alibaba.triver.open.impl;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.engine.api.resources.Resource;
import com.alibaba.ariver.engine.api.resources.ResourceSourceType;
import com.alibaba.ariver.kernel.api.node.NodeAware;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.network.RVTransportService;
import com.alibaba.ariver.kernel.common.network.http.RVHttpRequest;
import com.alibaba.ariver.kernel.common.network.http.RVHttpResponse;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.kernel.common.utils.UrlUtils;
import com.alibaba.ariver.resource.api.content.ResourceQuery;
import com.alibaba.ariver.resource.api.extension.ResourceProviderPoint;
import com.alibaba.triver.open.container.OpenEmbedPageContext;
import com.alibaba.triver.open.prefetch.PrefetchReporter;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Map;

public class ResourceProviderImpl implements NodeAware<App>, ResourceProviderPoint {
    private static final String LOG_TAG = "ResourceProviderImpl";

    /**
     * While this is null, getResource returns null for every query. read() also uses it to find
     * the active page.
     */
    private App app;

    /**
     * I am provider, return the modified resource!
     * If I don't want to change it, I return null!
     */
    @Override
    public Resource getResource(ResourceQuery resourceQuery) {
        String url = resourceQuery.pureUrl;
        // Null or empty pure URLs are not handled by this provider.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (app == null) {
            return null;
        }
        final String purifiedUrl = UrlUtils.purifyUrl(url);
        RVLogger.w(LOG_TAG, purifiedUrl + " start load : " + Thread.currentThread().getId());
        // The suffix check is case-sensitive and runs on the purified URL. x.png and x.jpg are
        // served here, while x.PNG or x.jpeg fall through to the null branch.
        if (purifiedUrl.endsWith(".png")) {
            RVLogger.printPerformanceLog("start load image url", purifiedUrl);
            Resource resource = new Resource() {
                // This stream field belongs to the Resource instance. Every InputStream returned
                // by getStream therefore reads from the same fetched response rather than fetching
                // again.
                private InputStream stream;
                @NonNull
                @Override
                public String getUrl() {
                    return null;
                }

                @Override
                public InputStream getStream() {
                    // Calling getStream fetches nothing; the network work waits for the first
                    // read().
                    InputStream inputStream = new InputStream() {
                        // Of the reads only the single-byte read() is overridden, so bulk reads go
                        // through InputStream's default loop over read().
                        @Override
                        public int read() throws IOException {
                            // The fetch runs inside read(), on whichever thread reads first. After
                            // a failed fetch the stream stays null, so each later read() tries
                            // fetchStream again.
                            if (stream == null) {
                                try {
                                    stream = fetchStream(purifiedUrl);
                                }catch (Throwable e){
                                    RVLogger.w(Log.getStackTraceString(e));
                                }
                            }
                            // The reader sees a failed fetch as an empty stream rather than as an
                            // IOException.
                            if (stream == null) {
                                RVLogger.w(LOG_TAG, purifiedUrl + " fail load " +  Thread.currentThread().getId());
                                return -1;
                            }
                            // Bytes pass through one at a time from the response stream, with no
                            // buffering here.
                            int read = stream.read();
                            // Reaching end of stream signals the embedded page context. This check
                            // runs on every read that returns -1, so a reader that keeps reading
                            // after the end notifies again.
                            if (read == -1 && app.getActivePage() != null && app.getActivePage().getPageContext() instanceof OpenEmbedPageContext) {
                                RVLogger.w(LOG_TAG, purifiedUrl + " finish load " + Thread.currentThread().getId());
                                ((OpenEmbedPageContext) app.getActivePage().getPageContext()).notifyContainerReady();
                            }
                            if(read == -1) {
                                // This end-of-load performance log pairs with the start log
                                // written when getResource built the Resource.
                                RVLogger.printPerformanceLog("end load image url", purifiedUrl);
                            }
                            return read;
                        }

                        @Override
                        public void close() throws IOException {
                            // Closing before the first read closes nothing, because no response
                            // stream exists yet.
                            if (stream != null) {
                                stream.close();
                            }
                        }
                    };
                    return inputStream;
                }

                @Override
                public boolean isLocal() {
                    // Reported as remote, since the bytes come from an HTTP response.
                    return false;
                }

                @Override
                public byte[] getBytes() {
                    return new byte[0];
                }

                @Override
                public void setBytes(byte[] bytes) {
                }

                @Override
                public String getEncoding() {
                    return "UTF-8";
                }

                @Nullable
                @Override
                public String getMimeType() {
                    // The MIME type is fixed by the URL suffix, not read from the response.
                    return "image/png";
                }

                @Nullable
                @Override
                public Map<String, String> getHeaders() {
                    return null;
                }

                @Override
                public void addHeader(String name, String value) {

                }

                @Override
                public ResourceSourceType getSourceType() {
                    return null;
                }

                @Override
                public void setSourceType(ResourceSourceType sourceType) {

                }
            };
            return resource;
        } else if (purifiedUrl.endsWith(".jpg")) {
            RVLogger.printPerformanceLog("start load image url", purifiedUrl);
            // Identical to the .png Resource above, except that getMimeType reports image/jpg.
            Resource resource = new Resource() {
                private InputStream stream;
                @NonNull
                @Override
                public String getUrl() {
                    return null;
                }

                @Override
                public InputStream getStream() {
                    InputStream inputStream = new InputStream() {
                        @Override
                        public int read() throws IOException {
                            if (stream == null) {
                                try {
                                    stream = fetchStream(purifiedUrl);
                                }catch (Throwable e){
                                    RVLogger.w(Log.getStackTraceString(e));
                                }
                            }
                            if (stream == null) {
                                RVLogger.w(LOG_TAG, purifiedUrl + " fail load " + Thread.currentThread().getId());
                                return -1;
                            }
                            int read = stream.read();
                            if (read == -1 && app.getActivePage() != null && app.getActivePage().getPageContext() instanceof OpenEmbedPageContext) {
                                RVLogger.w(LOG_TAG, purifiedUrl + " finish load " + Thread.currentThread().getId());
                                ((OpenEmbedPageContext) app.getActivePage().getPageContext()).notifyContainerReady();
                            }
                            if(read == -1) {
                                RVLogger.printPerformanceLog("end load image url", purifiedUrl);
                            }
                            return read;
                        }

                        @Override
                        public void close() throws IOException {
                            if (stream != null) {
                                stream.close();
                            }
                        }
                    };
                    return inputStream;
                }

                @Override
                public boolean isLocal() {
                    return false;
                }

                @Override
                public byte[] getBytes() {
                    return new byte[0];
                }

                @Override
                public void setBytes(byte[] bytes) {
                }

                @Override
                public String getEncoding() {
                    return "UTF-8";
                }

                @Nullable
                @Override
                public String getMimeType() {
                    return "image/jpg";
                }

                @Nullable
                @Override
                public Map<String, String> getHeaders() {
                    return null;
                }

                @Override
                public void addHeader(String name, String value) {

                }

                @Override
                public ResourceSourceType getSourceType() {
                    return null;
                }

                @Override
                public void setSourceType(ResourceSourceType sourceType) {

                }
            };
            return resource;
        } else {
            // Other URLs, such as .gif or .webp, get no Resource from this provider.
            return null;
        }
    }

    @Override
    public void onInitialized() {

    }

    @Override
    public void onFinalized() {

    }

    @Override
    public void setNode(WeakReference<App> nodeWeakReference) {
        // If the App has already been collected, app becomes null and the provider stops serving
        // resources.
        app = nodeWeakReference.get();
    }

    @Override
    public Class<App> getNodeType() {
        return App.class;
    }


    /**
     * Returns the response body stream, or null. A cached prefetch response is used when one
     * exists; otherwise the transport service is asked. Any exception is printed and turned into
     * null, which read() reports as a failed load.
     */
    private InputStream fetchStream(String url) {
        try {
            // The request is built from the purified URL alone, with no headers added here.
            RVHttpRequest request = RVHttpRequest.newBuilder().url(url).build();
            RVHttpResponse response = PrefetchReporter.getCachedResponse(request);
            if (response == null) {
                response = RVProxy.get(RVTransportService.class).httpRequest(request);
            }
            if(response == null) {
                return null;
            }
            return response.getResStream();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }
}
