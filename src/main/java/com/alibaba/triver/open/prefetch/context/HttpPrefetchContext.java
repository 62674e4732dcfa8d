/*
 * Prefetch context for a plain HTTP request: the shared PrefetchContext fields plus HttpParams,
 * which holds URL, method, charset, timeout, headers and JSON parameters, defaulting to GET, UTF-8
 * and a timeout of 3000.
 */
package com.alibaba.triver.open.prefetch.context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.Map;

public class HttpPrefetchContext extends PrefetchContext implements Serializable {

    public HttpParams params;

    @Override
    public String toString() {
        return super.toString() + ", params="+(params == null ? "{}" : params.toString());
    }

    public static class HttpParams implements Serializable {
        public String url;
        public String requestType = "GET";
        public String charset = "UTF-8";
        public int timeout = 3000;
        public Map<String, String> header;
        public JSONObject apiParams;

        @Override
        public String toString() {
            // Null header or apiParams print as "{}"; non-null ones are serialized with fastjson's
            // JSON.toJSONString.
            return "url="+url
                    + "requestType="+requestType
                    + "charset="+charset
                    + "timeout="+timeout
                    + "header="+(header == null ? "{}" : JSON.toJSONString(header))
                    + "apiParams="+ (apiParams == null ? "{}" : JSON.toJSONString(apiParams));
        }
    }
}
