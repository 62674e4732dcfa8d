/*
 * Describes one HTTP prefetch request and optionally the page it belongs to. The factories build
 * the wrapper and optionally attach a page, and get() hands out the request description itself.
 * HttpOptionData compares and hashes all six of its fields, so two separately built descriptions
 * with equal values count as the same request. Page is held only by the wrapper and plays no part
 * in that comparison.
 */
package com.alibaba.triver.prefetch.http;

import android.support.annotation.NonNull;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.triver.prefetch.core.PrefetchOption;

import java.util.Arrays;

/**
 * Wraps the request description that serves as the cache key. page is optional and is needed only
 * for the TSchedule and shop page data paths.
 */
public class HttpPrefetchOption implements PrefetchOption {

    /**
     * Stored by reference, so later setter calls on the same HttpOptionData also change what get()
     * returns.
     */
    private HttpOptionData optionData;

    /**
     * Null unless set through ofWithPage or setPage.
     */
    private Page page;

    /**
     * Private, so instances come only from the two factories.
     */
    private HttpPrefetchOption(@NonNull HttpOptionData optionData){
        this.optionData = optionData;
    }

    public Page getPage() {
        return page;
    }

    public void setPage(Page page) {
        this.page = page;
    }

    /**
     * Leaves page null.
     */
    public static HttpPrefetchOption of(HttpOptionData optionData) {
        return new HttpPrefetchOption(optionData);
    }

    /**
     * Writes the field directly, with the same effect as of() followed by setPage().
     */
    public static HttpPrefetchOption ofWithPage(HttpOptionData optionData, Page page) {

        HttpPrefetchOption httpPrefetchOption = new HttpPrefetchOption(optionData);
        httpPrefetchOption.page = page;

        return httpPrefetchOption;
    }

    public HttpOptionData getOptionData(){
        return this.optionData;
    }

    /**
     * Returns the HttpOptionData rather than this wrapper, so two wrappers with different pages
     * but equal data yield equal results.
     */
    @Override
    public Object get() {
        return getOptionData();
    }


    /**
     * Used as the key of HttpPrefetchManager.ResponseCache, so equals and hashCode decide cache
     * hits. Fields should not change once an instance is stored as a key.
     */
    public static class HttpOptionData {
        //请求的URL
        private String url;
        //请求头
        private Object headers;
        //请求Method
        private String method;
        //请求的Data
        private Object data;

        /**
         * Compared and hashed as a plain int, so 0 is an ordinary value.
         */
        private int timeout;

        //解析格式，例如json、string等
        private String dataType;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public Object getHeaders() {
            return headers;
        }

        public void setHeaders(Object headers) {
            this.headers = headers;
        }

        public String getMethod() {
            return method;
        }

        public void setMethod(String method) {
            this.method = method;
        }

        public Object getData() {
            return data;
        }

        public void setData(Object data) {
            this.data = data;
        }

        public int getTimeout() {
            return timeout;
        }

        public void setTimeout(int timeout) {
            this.timeout = timeout;
        }

        public String getDataType() {
            return dataType;
        }

        public void setDataType(String dataType) {
            this.dataType = dataType;
        }

        @Override
        public String toString() {
            return "HttpPrefetchOptionData{" +
                    "url='" + url + '\'' +
                    ", headers=" + headers +
                    ", method='" + method + '\'' +
                    ", data=" + data +
                    ", timeout=" + timeout +
                    ", dataType='" + dataType + '\'' +
                    '}';
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // The exact class check means an instance of a subclass never equals an instance of
            // this class.
            if (o == null || getClass() != o.getClass()) return false;

            HttpOptionData that = (HttpOptionData) o;

            // The int timeout is checked first, and each later field returns false on its first
            // mismatch.
            if (timeout != that.timeout) return false;
            if (!equalsObjects(headers,that.headers)) return false;
            if (!equalsObjects(url,that.url)) return false;
            if (!equalsObjects(method,that.method)) return false;
            if (!equalsObjects(dataType,that.dataType))return false;
            return equalsObjects(data,that.data);
        }

        @Override
        public int hashCode() {
            // Each field is folded in with a multiplier of 31; for example, with url and headers
            // null and method "GET", the running result is 0, then 0, then 70454.
            int result = url != null ? url.hashCode() : 0;
            result = 31 * result + (headers != null ? headers.hashCode() : 0);
            result = 31 * result + (method != null ? method.hashCode() : 0);
            // A byte[] body is hashed by content, because an array's own hashCode is based on
            // identity.
            if (data instanceof byte[]) {
                result = 31 * result + (data != null ? Arrays.hashCode((byte[]) data) : 0);
            }else {
                result = 31 * result + (data != null ? data.hashCode() : 0);
            }
            // Timeout is added as is, so a timeout of 0 only shifts the running value by the
            // multiplier.
            result = 31 * result + timeout;
            result = 31 * result + (dataType != null ? dataType.hashCode() : 0);
            return result;
        }

        /**
         * Null-tolerant equality that compares byte arrays by content. null equals only null.
         */
        private static boolean equalsObjects(Object source ,Object target){
            // Also covers both values being null.
            if (source == target){
                return true;
            }

            // Reached only when target is non-null, so a null source is never equal to it.
            if (source == null){
                return false;
            }

            if (source instanceof byte[]){
                if (target instanceof byte[]){
                    return Arrays.equals((byte[]) source, (byte[]) target);
                }else {
                    // A byte array never equals a value that is not a byte array.
                    return false;
                }
            }

            // A null target falls through to the source's own equals.
            return source.equals(target);

        }

    }
}
