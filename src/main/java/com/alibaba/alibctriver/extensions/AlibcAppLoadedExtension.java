/*
 * Decides on each first-screen load whether to report a plugin-hosted page. Ordinary pages
 * increment a per-instance counter. A plugin-private page returns true only when the app has a
 * dynamic plugin whose id appears in the route configuration and the counter is exactly 1; the
 * counter is then decremented. hasAppIdInConfig walks the configured suites and their funcs
 * looking for a matching appId.
 */
package com.alibaba.alibctriver.extensions;

import android.text.TextUtils;

import com.alibaba.alibcprotocol.route.config.AlibcConfigService;
import com.alibaba.alibcprotocol.route.model.FuncDO;
import com.alibaba.alibcprotocol.route.model.PageDO;
import com.alibaba.alibcprotocol.route.model.SuiteDO;
import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.resource.api.storage.PluginStore;
import com.alibaba.triver.kit.api.point.FirstScreenLoadedPoint;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class AlibcAppLoadedExtension implements FirstScreenLoadedPoint {
    private static final String TAG = AlibcAppLoadedExtension.class.getSimpleName();
    /**
     * Counts ordinary first-screen loads not yet matched by a plugin load; each instance keeps its
     * own count.
     */
    private AtomicInteger screenPageCount = new AtomicInteger(0);

    @Override
    public void onInitialized() {

    }

    @Override
    public boolean onScreenPageLoaded(Page page) {
        if (null == page) {
            return false;
        }
        if (null == page.getSceneParams()) {
            return false;
        }
        String uri = page.getPageURI();

        //uri为空 或者 非预期场景，不处理
        if (TextUtils.isEmpty(uri)) {
            return false;
        }
        // Plugin pages never increment the counter. With no PluginStore, no dynamic plugin map or
        // no configured id, false is returned and the counter is unchanged.
        if (uri.contains("plugin-private://")) {
            //如果有动态加载插件，那么返回正确
            PluginStore pluginStore = page.getApp().getData(PluginStore.class);
            if (null != pluginStore) {
                Map<String, ?> modelMap = pluginStore.getDynamicPluginModelMap();
                if (null != modelMap) {
                    // The first configured id found while the count is 1 ends the loop. At any
                    // other count, every entry fails the same test.
                    for (Map.Entry<String, ?> entry : modelMap.entrySet()) {
                        String key = entry.getKey();
                        //appid在配置中存在
                        if (hasAppIdInConfig(key)) {
                            //插件加载的首页统计
                            if (1 == screenPageCount.get()) {
                                screenPageCount.decrementAndGet();
                                return true;
                            }
                        }
                    }
                }
            }
        } else {
            screenPageCount.incrementAndGet();
        }
        return false;
    }

    /**
     * Null or empty ids are rejected before the config lookup. A missing page config, suite list
     * or func list counts as not found.
     */
    private boolean hasAppIdInConfig(String appId) {
        if (TextUtils.isEmpty(appId)) {
            return false;
        }
        PageDO pageDO = AlibcConfigService.getInstance().getPage();
        if (null != pageDO) {
            List<SuiteDO> suiteDOList = pageDO.getSuites();
            if (null != suiteDOList && suiteDOList.size() > 0) {
                for (SuiteDO suiteDO : suiteDOList) {
                    List<FuncDO> funcDOList = suiteDO.getFuncs();
                    if (null != funcDOList && funcDOList.size() > 0) {
                        for (FuncDO funcDO : funcDOList) {
                            if (appId.equals(funcDO.getAppId())) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onScreenAppLoaded(App app) {

    }

    @Override
    public void onFinalized() {

    }
}
