/*
 * Holds the options for one network request, created only through the nested Builder. The private
 * constructor fills in defaults: a null data type stays text, and a timeout of 0 becomes
 * DEFAULT_TIMEOUT. The Builder can also map a data-type string onto the Type enum.
 */
package com.alibaba.triver.open.api;

import java.util.HashMap;
import java.util.Map;

public class NetworkOptions {
    /**
     * Used whenever the timeout passed in is 0, including when setTimeout was never called; the
     * unit is whatever the consumer of getTimeout expects.
     */
    public static final int DEFAULT_TIMEOUT = 3000;

    private String url;
    private String method;
    private Map<String, String> headers;
    private String data;
    private Type dataType = Type.text;
    private int timeout = DEFAULT_TIMEOUT;

    private NetworkOptions(String url, String method, Map<String, String> headers, String data, Type dataType, int timeout) {
        this.url = url;
        this.method = method;
        // The map is kept by reference, so headers added to the same Builder after build() also
        // appear in options that were already built.
        this.headers = headers;
        this.data = data;
        // A null data type, which is the Builder default, keeps the field's text default.
        if (dataType != null) {
            this.dataType = dataType;
        }
        // Only an exact 0 is replaced; negative values are stored as given.
        if (timeout == 0) {
            timeout = DEFAULT_TIMEOUT;
        }
        this.timeout = timeout;
    }

    public enum Type {
        json,
        text,
        jsonp,
        base64,
        arraybuffer
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getData() {
        return data;
    }

    public Type getDataType() {
        return dataType;
    }

    public int getTimeout() {
        return timeout;
    }

    public static class Builder {
        private String url;
        private String method;
        /**
         * Starts as an empty map, so options from the Builder never have null headers.
         */
        private Map<String, String> headers = new HashMap<>();
        private String data;
        private Type dataType;
        private int timeout;

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setMethod(String method) {
            this.method = method;
            return this;
        }

        public Builder putHeader(String key, String value) {
            this.headers.put(key, value);
            return this;
        }

        public Builder setData(String data) {
            this.data = data;
            return this;
        }

        /**
         * Matching is case-sensitive against the enum names, so "JSON", null or any unknown string
         * selects text.
         */
        public Builder parseDataType(String dataType) {
            if (Type.json.name().equals(dataType)) {
                this.dataType = Type.json;
            } else if (Type.jsonp.name().equals(dataType)) {
                this.dataType = Type.jsonp;
            } else if (Type.base64.name().equals(dataType)) {
                this.dataType = Type.base64;
            } else if (Type.arraybuffer.name().equals(dataType)) {
                this.dataType = Type.arraybuffer;
            } else {
                this.dataType = Type.text;
            }
            return this;
        }

        public Builder setDataType(Type dataType) {
            this.dataType = dataType;
            return this;
        }

        public Builder setTimeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public NetworkOptions build() {
            return new NetworkOptions(url, method, headers, data, dataType, timeout);
        }
    }
}
