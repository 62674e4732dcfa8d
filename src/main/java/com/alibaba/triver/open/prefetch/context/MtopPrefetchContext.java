/*
 * Prefetch context for an API call named by api and version; MtopTaskParams holds request method,
 * data type, login need, JSON parameters, filter lists, timing and header options on top of the
 * shared PrefetchContext fields.
 */
package com.alibaba.triver.open.prefetch.context;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.List;

public class MtopPrefetchContext extends PrefetchContext implements Serializable {

    public MtopTaskParams params;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(super.toString());
        sb.append(", params=");
        sb.append(params == null ? "{}" : params.toString());
        return sb.toString();
    }

    /**
     * Defaults are GET, "originaljson", secType 0, timeout and expire 5000 and sessionOption
     * "AutoLoginAndManualLogin"; needLogin starts false and lists and other strings start null.
     */
    public static class MtopTaskParams implements Serializable {
        public String api;

        public String version;

        public String requestType = "GET";

        public String dataType = "originaljson";

        public boolean needLogin;

        public JSONObject apiParams;

        public List<String> queryBlackList;

        public List<String> mtopIgnore;

        public int secType = 0;

        public long timeout = 5000;

        public long expire = 5000;

        public String ua;

        public String sessionOption = "AutoLoginAndManualLogin";

        public String ext_headers;

        public String mpHost;

    }

}
