/*
 * Resolves prefetch parameter expressions such as "@app.ttid" or "@url" into values. create2
 * builds a parser through a replaceable static factory around one ExprParserParams; parse maps the
 * string to a PrefetchParamsExpression and parseValue picks the source: environment values, the
 * login extension, build fields, shared preferences, the target URL's query, intent extras or
 * providers held in static maps. For per-key sources the key picks an argument array in
 * params.subParam. Missing inputs and caught errors give null.
 */
package com.alibaba.triver.open.prefetch.expr;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.ariver.kernel.api.extension.ExtensionPoint;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.proxy.IEnvProxy;
import com.alibaba.triver.kit.api.proxy.IUserInfoExtension;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * 参数表达式解析器<br/>
 *
 */
public class PrefetchExprParser {

    private static final String TAG = "ExprParser";
    private static final Map<String, ContextValueProvider> contextValueProviders = new HashMap<>();
    private static final Map<String, ExtProvider> extProviders = new HashMap<>();
    private static ExprParserFactory factory = new ExprParserFactory() {
        @Override
        public PrefetchExprParser create(ExprParserParams params) {
            return new PrefetchExprParser(params);
        }
    };

    /**
     * An empty tag or null provider returns false and leaves the map unchanged.
     */
    public static boolean registerContextValueProvider(String tag, ContextValueProvider provider) {
        if (TextUtils.isEmpty(tag) || provider == null) {
            return false;
        }
        contextValueProviders.put(tag, provider);
        return true;
    }

    public static boolean registerExtProvider(String tag, ExtProvider extProvider) {
        if (TextUtils.isEmpty(tag) || extProvider == null) {
            return false;
        }
        extProviders.put(tag, extProvider);
        return true;
    }

    /**
     * A null factory is ignored and false returned; otherwise every later create2 call uses the
     * new factory.
     */
    public static boolean setFactory(ExprParserFactory f) {
        if (f != null) {
            factory = f;
            return true;
        }
        return false;
    }

    private ExprParserParams params;
    private PrefetchExprParser(ExprParserParams params) {
        this.params = params;
    }

    public static PrefetchExprParser create2(ExprParserParams params) {
        return factory.create(params);
    }

    public Object parse(String key, String expression) {
        PrefetchParamsExpression expr = PrefetchParamsExpression.getByExpression(expression);
        if (expr == null) {
            return expression;
        }
        return parseValue(key, expr);
    }

    /**
     * Non-expression objects pass through. STR, UTABTEST, PAGE_URL and constants with no case
     * reach the final return, which gives the constant's name through the default enum toString,
     * e.g. "LOCATION_CITY_NAME".
     */
    public Object parseValue(String key, Object expression) {
        if (!(expression instanceof PrefetchParamsExpression)) {
            return expression;
        }
        PrefetchParamsExpression expr = (PrefetchParamsExpression) expression;
        switch (expr) {
            // Both constants read the same "utdId" environment value.
            case APP_DEVICEID:
            case APP_UTDID:
                return RVProxy.get(IEnvProxy.class).getEnvValue("utdId");
            case APP_TTID:
                return RVProxy.get(IEnvProxy.class).getEnvValue("ttid");
            case FILE:
                return parseFileValue(key);
            case URL:
                return parseUrlValue(key);
            case STR:
                break;
            case UTABTEST:
                break;
            case PAGE_URL:
                break;
            case INTENT:
                return parseIntentValue(key);
            case EXT:
                return parseExtValue(key);
            case KV_EXT:
                return parseKvExt(key);
            case FOREACH_QUERY:
                return parseQueryAll();
            case FOREACH_INTENT:
                return parseIntentAll();
            case LOGIN_USERID:
                ExtensionPoint extensionPoint = ExtensionPoint.as(IUserInfoExtension.class);
                IUserInfoExtension userInfoExtension = (IUserInfoExtension)extensionPoint.create();
                return userInfoExtension != null ? userInfoExtension.getUserId() : null;
            case OS_VERSION:
                return String.valueOf(Build.VERSION.SDK_INT);
            case OS_MODEL:
                return Build.MODEL;
            default:
                break;
        }

        return expression.toString();
    }


    /**
     * Needs two arguments for the key: shared-preferences file name, then entry name. With {"cfg",
     * "token"} it returns the string under "token" in private file "cfg"; fewer arguments, a
     * missing entry or any thrown error give null.
     */
    private String parseFileValue(String key) {
        try {
            String[] strings = params.subParam == null ? null : params.subParam.get(key);
            if (strings == null || strings.length < 2) {
                return null;
            }
            SharedPreferences sharedPreferences = RVProxy.get(RVEnvironmentService.class).getApplicationContext()
                .getSharedPreferences(strings[0], Context.MODE_PRIVATE);
            if (sharedPreferences == null) {
                return null;
            }
            return sharedPreferences.getString(strings[1], null);
        } catch (Throwable t) {
            RVLogger.e(TAG, "parseFileValue error", t);
        }
        return null;
    }

    /**
     * Looks up the name in subParam[0]. A non-empty "page" parameter is parsed as a URL and its
     * parameter returned, even when absent; otherwise a non-empty "query" parameter is split on
     * "&" and "=" and a matching pair wins, falling back to the target URL's own parameter.
     * Example: "x?query=a%3D1%26b%3D2" decodes to "a=1&b=2", so name "b" gives "2".
     */
    private String parseUrlValue(String key) {
        try {
            if (getUri() == null) {
                return null;
            }
            String[] strings = params.subParam == null ? null : params.subParam.get(key);
            if (strings == null || strings.length < 1) {
                return null;
            }
            Uri uri = getUri();
            String url = uri.getQueryParameter("page");
            String query = uri.getQueryParameter("query");
            if (!TextUtils.isEmpty(url)) {
                return Uri.parse(url).getQueryParameter(strings[0]);
            } else if (!TextUtils.isEmpty(query)) {
                Map<String,String> queryMap = new LinkedHashMap<>();
                String[] splits = query.split("&");
                for (String split : splits) {
                    // A matching piece without "=" has no kv[1]; the exception is caught below and
                    // null returned.
                    String[] kv = split.split("=");
                    if (strings[0].equals(kv[0])) {
                        return kv[1];
                    }
                }
            }
            return getUri().getQueryParameter(strings[0]);
        } catch (Throwable t) {
            RVLogger.e(TAG, "parseUrlParams error", t);
        }
        return null;
    }

    /**
     * Bundle.getString gives null for a missing extra or one that is not a String.
     */
    private String parseIntentValue(String key) {
        try {
            Bundle bundle = params.intent == null ? null : params.intent.getExtras();
            if (bundle == null) {
                return null;
            }
            String[] strings = params.subParam == null ? null : params.subParam.get(key);
            if (strings == null || strings.length < 1) {
                return null;
            }
            return bundle.getString(strings[0]);
        } catch (Throwable t) {
            RVLogger.e(TAG, "parseIntentParams error", t);
        }
        return null;
    }

    /**
     * No try block here, so an exception thrown by the provider reaches the caller of parse.
     */
    private String parseExtValue(String key) {
        String[] strings = params.subParam == null ? null : params.subParam.get(key);
        if (strings == null || strings.length < 1) {
            return null;
        }
        ContextValueProvider provider = contextValueProviders.get(strings[0]);
        if (provider == null) {
            return null;
        }
        Context context = RVProxy.get(RVEnvironmentService.class).getApplicationContext();
        return provider.getValue(context);
    }

    /**
     * Takes the first value of a repeated name. With "x?a=1&a=2&b=3" and blacklist [b] the result
     * is {"a":"1"}; a URL without parameters gives null, not an empty object.
     */
    private JSONObject parseQueryAll() {
        try {
            Uri uri = getUri();
            if (uri == null) {
                return null;
            }
            Set<String> queryNames = uri.getQueryParameterNames();
            if (queryNames == null || queryNames.isEmpty()) {
                return null;
            }
            JSONObject queryObject = new JSONObject();
            for (String queryName : queryNames) {
                if (params.blacklist != null && params.blacklist.contains(queryName)) {
                    continue;
                }
                String value = uri.getQueryParameter(queryName);
                queryObject.put(queryName, value);
            }
            return queryObject;
        } catch (Throwable t) {
            RVLogger.e(TAG, "parseUrlParams error", t);
        }
        return null;
    }

    /**
     * Values go through getString, so a non-String extra is stored as null under its key.
     */
    private JSONObject parseIntentAll() {
        try {
            Bundle bundle = params.intent == null ? null : params.intent.getExtras();
            if (bundle == null || bundle.isEmpty()) {
                return null;
            }
            Set<String> keys = bundle.keySet();
            JSONObject jsonObject = new JSONObject();
            for (String key : keys) {
                if (params.blacklist != null && params.blacklist.contains(key)) {
                    continue;
                }
                jsonObject.put(key, bundle.getString(key));
            }
            return jsonObject;
        } catch (Throwable t) {
            RVLogger.e(TAG, "foreachQueryIntent error", t);
        }
        return null;
    }

    /**
     * The provider receives the application context and the launch intent, which may be null.
     */
    private JSONObject parseKvExt(String key) {
        String[] strings = params.subParam == null ? null : params.subParam.get(key);
        if (strings == null || strings.length < 1) {
            return null;
        }
        ExtProvider provider = extProviders.get(strings[0]);
        if (provider == null) {
            return null;
        }
        Context context = RVProxy.get(RVEnvironmentService.class).getApplicationContext();
        return provider.provide(context, params.intent);
    }


    /**
     * Parses targetUrl once into params.uri so every lookup on this parser shares one Uri; if
     * parsing throws, the field stays null and the next call tries again.
     */
    private Uri getUri() {
        if (params.uri == null) {
            try {
                params.uri = Uri.parse(params.targetUrl);
            } catch (Throwable t) {
                RVLogger.e(TAG, "parse url error, url="+params.targetUrl, t);
            }
        }
        return params.uri;
    }

    public interface ContextValueProvider {
        String getValue(Context context);
    }

    public interface ExtProvider {
        JSONObject provide(Context context, Intent intent);
    }
}
