/*
 * A url passes as soon as one source matches, checked in order: the given appDomain, the
 * configured official list, then the app's permission model. Only the url's host is compared, both
 * sides lowercased. A scheme on an entry must equal the url's scheme, and a path on an entry is
 * ignored.
 */
package com.alibaba.triver.kit.api.common;

import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVConfigService;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.models.PermissionModel;
import com.alibaba.fastjson.JSONArray;

/**
 * Domain white-list checks for the urls a mini-app loads (images, audio, video): a url passes when
 * its host is one of the platform's official domains (config "officialDomainList"), the app's own
 * domain, or a domain the app's permission model grants ("validDomain"). Entries may carry a
 * scheme ("https://a.com") and a leading wildcard ("*.a.com" matches a.com and its sub domains).
 */
public class DomainNameController {
    private static final String CONFIG_OFFICIAL_DOMAINS = "officialDomainList";

    public static boolean urlBothInOfficialDomainListAndPermissionModelList(String url, App app) {
        // Passes no appDomain, so only the official list and the permission model count.
        return urlBothInOfficialDomainListAndPermissionModelList(url, app, null);
    }

    public static boolean urlBothInOfficialDomainListAndPermissionModelList(String url, Page page, String appDomain) {
        // A null page means no app, leaving appDomain and the official list.
        return urlBothInOfficialDomainListAndPermissionModelList(url, page == null ? null : page.getApp(), appDomain);
    }

    public static boolean urlBothInOfficialDomainListAndPermissionModelList(String url, App app, String appDomain) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        // Urls without a host never pass, e.g. relative paths or "data:" urls.
        if (TextUtils.isEmpty(uri.getHost())) {
            return false;
        }
        if (!TextUtils.isEmpty(appDomain) && matches(uri, appDomain)) {
            return true;
        }
        RVConfigService configService = RVProxy.get(RVConfigService.class);
        // The official list is read from config on every call.
        if (configService != null && matchesAny(uri, configService.getConfigJSONArray(CONFIG_OFFICIAL_DOMAINS))) {
            return true;
        }
        AppModel appModel = app == null ? null : app.getData(AppModel.class);
        PermissionModel permissionModel = appModel == null ? null : appModel.getPermissionModel();
        return permissionModel != null && matchesAny(uri, permissionModel.getValidDomains());
    }

    /** The check for the source of an embedded view (video). */
    public static boolean embedViewPermissionCheck(String url, App app) {
        return urlBothInOfficialDomainListAndPermissionModelList(url, app, null);
    }

    private static boolean matchesAny(Uri uri, JSONArray domains) {
        if (domains == null) {
            return false;
        }
        for (int i = 0; i < domains.size(); i++) {
            // Blank entries are skipped rather than matched.
            String domain = domains.getString(i);
            if (!TextUtils.isEmpty(domain) && matches(uri, domain)) {
                return true;
            }
        }
        return false;
    }

    static boolean matches(Uri uri, String domain) {
        // Both sides are lowercased, so "A.COM" matches host "a.com".
        String pattern = domain.trim().toLowerCase();
        int schemeEnd = pattern.indexOf("://");
        if (schemeEnd >= 0) {
            String scheme = pattern.substring(0, schemeEnd);
            if (!scheme.equalsIgnoreCase(uri.getScheme())) {
                return false;
            }
            pattern = pattern.substring(schemeEnd + 3);
        }
        int slash = pattern.indexOf('/');
        if (slash >= 0) {
            // Only the host part is kept, e.g. "a.com/img" becomes "a.com".
            pattern = pattern.substring(0, slash);
        }
        String host = uri.getHost().toLowerCase();
        if (pattern.startsWith("*.")) {
            String base = pattern.substring(2);
            // The dot is needed: "*.a.com" matches "a.com" and "img.a.com" but not "bada.com".
            return host.equals(base) || host.endsWith("." + base);
        }
        return host.equals(pattern);
    }
}
