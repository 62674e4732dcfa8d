package com.alibaba.alibcprotocol.route.config;

import com.alibaba.alibcprotocol.route.model.ConfigDO;
import com.alibaba.alibcprotocol.route.model.PageDO;
import com.alibaba.baichuan.trade.common.mtop.AlibcMtop;
import com.alibaba.baichuan.trade.common.mtop.NetworkResponse;
import com.alibaba.baichuan.trade.common.utils.AlibcLogger;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import mtopsdk.mtop.intf.Mtop;

// Stand-in for the Baichuan protocol's AlibcConfigService: the route config the trade SDK fetches from its server. It is
// fetched through the gateway as API "alibc.route.config.get" when first asked for, and kept for that gateway address;
// the answer's data is {"misc": {"miniConfJson": {...}, "extConfigApi": "..."}, "page": {"suites": [...]}}. Without an
// answer there is no config and no page.
public class AlibcConfigService {
    public static final String API = "alibc.route.config.get";
    private static final AlibcConfigService INSTANCE = new AlibcConfigService();

    private String fetchedFrom;
    private ConfigDO config;
    private PageDO page;

    public static AlibcConfigService getInstance() {
        return INSTANCE;
    }

    public ConfigDO getConfig() {
        fetch();
        return config;
    }

    public PageDO getPage() {
        fetch();
        return page;
    }

    private synchronized void fetch() {
        String baseUrl = Mtop.instance("OPEN", null).getBaseUrl();
        if (baseUrl.equals(fetchedFrom)) {
            return;
        }
        fetchedFrom = baseUrl;
        NetworkResponse response = AlibcMtop.request(API, "1.0", null);
        JSONObject data = (JSONObject) response.data;
        if (data == null) {
            AlibcLogger.e("AlibcConfigService", "no route config: " + response.errorCode + " " + response.errorMsg);
        }
        config = data == null ? null : JSON.toJavaObject(data, ConfigDO.class);
        page = data == null ? null : data.getObject("page", PageDO.class);
    }
}
