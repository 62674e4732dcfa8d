package com.alibaba.ariver.resource.api.content;

import android.webkit.MimeTypeMap;

import com.alibaba.ariver.engine.api.resources.Resource;
import com.alibaba.ariver.engine.api.resources.ResourceSourceType;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

// Stand-in for the mini-app kernel's OfflineResource: one file of a package, held in memory.
public class OfflineResource implements Resource {
    private final String url;
    private byte[] bytes;
    private final String mimeType;
    private Map<String, String> headers;
    private ResourceSourceType sourceType = ResourceSourceType.OFFLINE;

    public OfflineResource(String url, byte[] bytes) {
        this(url, bytes, null);
    }

    public OfflineResource(String url, byte[] bytes, String mimeType) {
        this.url = url;
        this.bytes = bytes;
        this.mimeType = mimeType;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public InputStream getStream() {
        return new ByteArrayInputStream(bytes != null ? bytes : new byte[0]);
    }

    @Override
    public boolean isLocal() {
        return true;
    }

    @Override
    public byte[] getBytes() {
        return bytes;
    }

    @Override
    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    public String getEncoding() {
        return "utf-8";
    }

    /** The type given, else the one the url's extension names (text/html for none). */
    @Override
    public String getMimeType() {
        if (mimeType != null) {
            return mimeType;
        }
        String path = url == null ? "" : url.split("[?#]")[0];
        int dot = path.lastIndexOf('.');
        String ext = dot >= 0 ? path.substring(dot + 1).toLowerCase() : "";
        if ("js".equals(ext)) {
            return "application/javascript";
        }
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return type != null ? type : "text/html";
    }

    @Override
    public synchronized Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public synchronized void addHeader(String name, String value) {
        if (headers == null) {
            headers = new HashMap<>();
        }
        headers.put(name, value);
    }

    @Override
    public ResourceSourceType getSourceType() {
        return sourceType;
    }

    @Override
    public void setSourceType(ResourceSourceType sourceType) {
        this.sourceType = sourceType;
    }
}
