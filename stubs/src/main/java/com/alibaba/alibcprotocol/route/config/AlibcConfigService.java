package com.alibaba.alibcprotocol.route.config;

import com.alibaba.alibcprotocol.route.model.ConfigDO;
import com.alibaba.alibcprotocol.route.model.PageDO;

// Stand-in for the Baichuan protocol's AlibcConfigService: the route config the trade SDK fetches from its server. None is
// fetched here, so there is no config and no page.
public class AlibcConfigService {
    private static final AlibcConfigService INSTANCE = new AlibcConfigService();

    public static AlibcConfigService getInstance() {
        return INSTANCE;
    }

    public ConfigDO getConfig() {
        return null;
    }

    public PageDO getPage() {
        return null;
    }
}
