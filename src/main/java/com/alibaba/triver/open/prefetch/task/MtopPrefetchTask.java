/*
 * Sends a prefetch mtop request synchronously and stores its response in MtopRequestCache.
 * execute2 first walks apiParams in place with stripAliasKeys, which swaps "@"-prefixed string
 * values for PrefetchParamsExpression constants, records their paths in expressionPaths and
 * renames "@"-prefixed keys, remembering them in jsonKeys. resolveObject then builds a fresh
 * object in which a PrefetchExprParser given those paths evaluates each value. The result, auth
 * flags, headers and config fill a SendMtopParams, and a RequestParams copy of its data goes to
 * the cache. The request runs between startPrefetch and endPrefetch; the callback gets a hit on
 * success, a miss otherwise.
 */
package com.alibaba.triver.open.prefetch.task;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.ariver.app.api.monitor.RVMonitor;
import com.alibaba.ariver.app.api.mtop.IMtopProxy;
import com.alibaba.ariver.app.api.mtop.SendMtopParams;
import com.alibaba.ariver.app.api.mtop.SendMtopResponse;
import com.alibaba.ariver.engine.common.bridge.DefaultApiContext;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.orange.TROrangeController;
import com.alibaba.triver.kit.api.proxy.IEnvProxy;
import com.alibaba.triver.open.common.AuthHelper;
import com.alibaba.triver.open.prefetch.PrefectchCallback;
import com.alibaba.triver.open.prefetch.context.MtopPrefetchContext;
import com.alibaba.triver.open.prefetch.expr.ExprParserParams;
import com.alibaba.triver.open.prefetch.expr.PrefetchExprParser;
import com.alibaba.triver.open.prefetch.expr.PrefetchParamsExpression;
import com.alibaba.triver.open.proxy.IMtopParamProxy;
import com.alibaba.triver.prefetch.mtop.MtopRequestCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * mtop类型预请求任务
 */
public class MtopPrefetchTask extends PrefetchTask<MtopPrefetchContext> {

    private static final String TAG2 = "MtopPrefetchTask";
    private static final String ALIAS_PREFIX = "@";
    private static final String DOT_REGEX = "\\.";
    /**
     * Maps a key to the path segments of its expression, which is the text after the expression's
     * prefix split on dots. Array elements use the parent key plus index, such as "ids2".
     * resolveValue fills it before the parser receives it.
     */
    private Map<String, String[]> expressionPaths = new HashMap<String, String[]>();
    /**
     * Names left after stripAliasKeys cut the "@" prefix from a key; resolveObject writes the
     * value of any key with one of these names, at any depth, as a JSON string.
     */
    private Set<String> jsonKeys = new HashSet<String>();
    private String lastUrl;

    MtopPrefetchTask(MtopPrefetchContext context, final PrefectchCallback callback) {
        super(context, callback);
    }

    @Override
    protected void execute2(final String action, Object... args) {

        final MtopPrefetchContext.MtopTaskParams params = context.params;
        final AppModel appModel = context.appModel;
        final String pluginId = context.pluginId;
        final Bundle startParams = context.startParams;

        try {

            if (params.apiParams != null) {
                // Mutates the context's own apiParams, replacing values with expression constants.
                // It also fills expressionPaths and jsonKeys, which the parser and resolveObject
                // read below.
                stripAliasKeys(context.params.apiParams);
            }

            String paramsStr = null;

            // With null or empty apiParams, paramsStr stays null and the request carries no data
            // entries.
            if (params.apiParams != null && !params.apiParams.isEmpty()) {
                // Only an Intent in the first argument selects the Intent-backed parser; that
                // parser is then built from that same argument.
                PrefetchExprParser parser = null;
                if (args.length > 0 && args[0] instanceof Intent) {
                    parser = PrefetchExprParser.create2(new ExprParserParams(action, expressionPaths, params.queryBlackList, (Intent) args[0]));
                } else {
                    parser = PrefetchExprParser.create2(new ExprParserParams(action, expressionPaths, params.queryBlackList, null));
                }

                JSONObject obj = resolveObject(parser, params.apiParams);

                // Runs on the resolved object before it is serialized, so anything the proxy puts
                // into obj is sent.
                RVProxy.get(IMtopParamProxy.class).parseMtopParam(obj, startParams, pluginId, appModel);
                paramsStr = JSONObject.toJSONString(obj);
            }
            //创建网络请求
            final SendMtopParams sendMtopParams = new SendMtopParams(appModel.getAppId(), startParams);

            sendMtopParams.api = params.api;
            sendMtopParams.v = params.version;
            sendMtopParams.needLogin = params.needLogin;
            sendMtopParams.needAuth = AuthHelper.hasPermission(context.app, appModel, pluginId);
            sendMtopParams.ignoreAuth = AuthHelper.isMtopApiIgnored(appModel, pluginId, params.api);
            sendMtopParams.sessionOption = params.sessionOption;
            sendMtopParams.dataType = params.dataType;
            sendMtopParams.method = params.requestType;
            sendMtopParams.ttid = RVProxy.get(IEnvProxy.class).getEnvValue("ttid");
            sendMtopParams.wuaFlag = params.secType;
            sendMtopParams.timer = params.timeout;
            sendMtopParams.userAgent = params.ua;
            sendMtopParams.mpHost = params.mpHost;

            if (paramsStr != null) {
                // Each top-level value is added as its toString, so nested structures go in as
                // JSON text: {"page":1,"q":{"a":"b"}} gives page="1" and q="{\"a\":\"b\"}".
                com.alibaba.fastjson.JSONObject jsonObj = com.alibaba.fastjson.JSON.parseObject(paramsStr);
                if (jsonObj != null) {
                    Set<String> keys = jsonObj.keySet();
                    for (String key : keys) {
                        sendMtopParams.addData(key, jsonObj.get(key).toString());
                    }
                }
            }

            // Replaces the header set wholesale, so it runs before the ext_headers entries are
            // added.
            sendMtopParams.setHeaders(AuthHelper.buildHeaders(null, appModel, new DefaultApiContext(null, pluginId, null)));

            if (!TextUtils.isEmpty(params.ext_headers)) {
                // ext_headers must be JSON object text; text that fails to parse throws to the
                // outer catch, so the request is never sent.
                com.alibaba.fastjson.JSONObject jsonObj = com.alibaba.fastjson.JSON.parseObject(params.ext_headers);
                Set<String> keys = jsonObj.keySet();
                for (String key : keys) {
                    sendMtopParams.addHeader(key, jsonObj.get(key).toString());
                }
            }

            RVProxy.get(RVMonitor.class).performance("PrefetchTask", new HashMap<String, Object>() {{
                put("api", sendMtopParams.api);
                put("method", "mtopPrefetch");
            }}, null, null, null);

            //发起预请求，并缓存预请求结果
            RequestParams requestParams = new RequestParams(sendMtopParams);
            requestParams.api = sendMtopParams.api;
            requestParams.needLogin = sendMtopParams.needLogin;
            requestParams.version = sendMtopParams.v;
            if (params.mtopIgnore != null) {
                requestParams.ignoreParams = new ArrayList<String>(params.mtopIgnore);
            }

            IMtopProxy proxy = RVProxy.get(IMtopProxy.class);
            if (proxy != null) {
                // endPrefetch sits in the finally block, so it is reached even when requestSync
                // throws; it takes the api name, while startPrefetch takes the whole request
                // params.
                MtopRequestCache.startPrefetch(requestParams);
                try {
                    SendMtopResponse mtopResponse = proxy.requestSync(null, sendMtopParams);
                    // A null response throws here and is only logged, with no callback. A success
                    // with empty data still reports a hit but caches nothing.
                    if (mtopResponse.success) {
                        if (mtopResponse.data != null && mtopResponse.data.length > 0) {
                            // params.expire is added to the current time in milliseconds: with
                            // expire 5000, toMap returns the data for 5000 ms and null after. The
                            // cache timeout is configured in seconds, so 30 becomes 30000 ms.
                            requestParams.setExpireTime(System.currentTimeMillis() + params.expire);
                            MtopRequestCache.cacheResponse(requestParams
                                , new String(mtopResponse.data)
                                , TROrangeController.getMtopCacheTimeoutBySecond() * 1000L);
                        }
                        callback.onPreload(PrefectchCallback.PrefetchCallbackType.TYPE_HIT, mtopResponse);
                    } else {
                        callback.onPreload(PrefectchCallback.PrefetchCallbackType.TYPE_MISS, mtopResponse);
                    }
                } catch (Throwable e) {
                    RVLogger.e(e.getMessage());
                } finally {
                    MtopRequestCache.endPrefetch(params.api);
                }
            } else {
                // Without an mtop proxy nothing is cached and the miss carries no response.
                callback.onPreload(PrefectchCallback.PrefetchCallbackType.TYPE_MISS, null);
            }
        } catch (Throwable e) {
            RVLogger.e(TAG2, "execute PrefetchTask error, type=" + context.type, e);
        }
    }

    @Override
    protected boolean isValid(final String action, Object... args) {
        // Also needs a non-empty action that does not contain "hybrid=true", so an action such as
        // "page?hybrid=true" is rejected. The args are not checked.
        return context != null && context.params != null
            && !TextUtils.isEmpty(context.params.api)
            && !TextUtils.isEmpty(context.params.version)
            && !TextUtils.isEmpty(action) && !action.contains("hybrid=true");
    }

    /**
     * Builds a new object from the alias-stripped params: nested objects recurse, arrays go
     * through resolveArray, and any other value becomes parser.parseValue(key, value). Null keys,
     * null values and null results are left out, so {"a":null,"b":1} yields at most "b".
     */
    private JSONObject resolveObject(PrefetchExprParser parser, JSONObject object) {

        int size = object == null ? 0 : object.size();
        if (size <= 0) {
            return new JSONObject();
        }

        JSONObject newObject = new JSONObject(size);
        Set<Entry<String, Object>> entrys = object.entrySet();

        for (Entry<String, Object> entry : entrys) {

            final String key = entry.getKey();
            Object value = entry.getValue();

            if (value == null || key == null) {
                continue;
            }

            Object newValue = null;

            if (value instanceof JSONObject) {
                JSONObject newObj = resolveObject(parser, (JSONObject) value);
                newValue = newObj;
            } else if (value instanceof JSONArray) {
                JSONArray newArr = resolveArray(parser, key, (JSONArray) value);
                newValue = newArr;
            } else {
                newValue = parser.parseValue(key, value);
            }

            // The check compares by identity with the value stored by stripAliasKeys. Only when
            // that value is FOREACH_QUERY, FOREACH_INTENT or KV_EXT and the parser returned an
            // object are its entries merged into this level instead of nested under key.
            if (newValue == null) {
                // ignore null value;
            } else if (newValue instanceof JSONObject &&
                (value == PrefetchParamsExpression.FOREACH_QUERY
                    || value == PrefetchParamsExpression.FOREACH_INTENT
                    || value == PrefetchParamsExpression.KV_EXT)) {
                newObject.putAll((JSONObject) newValue);
            } else {
                // A key named in jsonKeys that holds {"a":1} gets the string "{\"a\":1}" instead
                // of the object.
                if (jsonKeys.contains(key)) {
                    newObject.put(key, JSON.toJSONString(newValue));
                } else {
                    newObject.put(key, newValue);
                }
            }

        }

        return newObject;
    }

    /**
     * Scalars are parsed under parentKey plus their index, the same keys resolveArrayItems used
     * for expressionPaths. Under "ids", element 2 is "ids2", and element 0 of an array at index 1
     * is "ids10". Null elements and null results are dropped, so later items shift down.
     */
    private JSONArray resolveArray(PrefetchExprParser parser, String parentKey, JSONArray array) {
        int size = array == null ? 0 : array.size();
        if (size <= 0) {
            return new JSONArray();
        }

        JSONArray newArray = new JSONArray(size);

        for (int i = 0; i < size; i++) {

            Object value = array.get(i);
            if (value == null) {
                continue;
            }

            Object newValue = null;
            if (value instanceof JSONObject) {
                JSONObject newObj = resolveObject(parser, (JSONObject) value);
                newValue = newObj;
            } else if (value instanceof JSONArray) {
                JSONArray newArr = resolveArray(parser, parentKey + i, (JSONArray) value);
                newValue = newArr;
            } else {
                newValue = parser.parseValue(parentKey + i, value);
            }

            if (newValue == null) {
                // ignore null value;
            } else {
                newArray.add(newValue);
            }

        }

        return newArray;
    }

    /**
     * Rewrites the object in place. Scalar values pass through resolveValue and nested objects and
     * arrays are walked. After the loop, each "@"-prefixed key is moved to the key left after
     * cutting PrefetchParamsExpression.STR.subIndex characters, overwriting any existing entry,
     * and that name is added to jsonKeys.
     */
    private void stripAliasKeys(JSONObject object) {
        int size = object == null ? 0 : object.size();
        if (size <= 0) {
            return;
        }

        // Alias keys are only collected during the loop, because removing them while iterating the
        // entry set would break the iteration; replacing the value of an existing key, as the loop
        // does, is allowed.
        List<String> aliasKeys = new ArrayList<String>();

        Set<Entry<String, Object>> entrys = object.entrySet();

        for (Entry<String, Object> entry : entrys) {
            final String key = entry.getKey();
            Object value = entry.getValue();

            // An "@" key with a null value is skipped here, so it keeps its prefix.
            if (value == null || key == null) {
                continue;
            }

            if (value instanceof JSONObject) {
                stripAliasKeys((JSONObject)value);
            } else if (value instanceof JSONArray) {
                resolveArrayItems(key, (JSONArray)value);
            } else {
                Object currentValue = resolveValue(key, value);
                object.put(key, currentValue);
            }

            if (key.startsWith(ALIAS_PREFIX)) {
                aliasKeys.add(key);
            }
        }

        for (String aliasKey : aliasKeys) {
            Object value = object.remove(aliasKey);
            if (value == null) {
                continue;
            }

            String realKey = aliasKey.substring(PrefetchParamsExpression.STR.subIndex);
            object.put(realKey, value);
            jsonKeys.add(realKey);
        }

    }

    /**
     * Same in-place pass for arrays. Each element is named prefix plus index, so the keys match
     * those resolveArray later passes to the parser.
     */
    private void resolveArrayItems(String prefix, JSONArray array) {
        int size = array == null ? 0 : array.size();
        if (size <= 0) {
            return;
        }

        for (int i = 0; i < size; i++) {

            Object value = array.get(i);
            if (value == null) {
                continue;
            }

            if (value instanceof JSONObject) {
                stripAliasKeys((JSONObject)value);
            } else if (value instanceof JSONArray) {
                resolveArrayItems(prefix + i, (JSONArray)value);
            } else {
                Object item = resolveValue(prefix + i, value);
                array.set(i, item);
            }
        }
    }

    /**
     * Only a value whose text starts with "@" is looked up. A match replaces the value with its
     * constant, and anything else is returned unchanged. For a matched constant other than STR
     * with a positive subIndex, the rest of the text is split on dots and stored in
     * expressionPaths under key.
     */
    private Object resolveValue(String key, Object value) {
        String valueStr = value.toString();
        PrefetchParamsExpression expression = null;
        if (valueStr.startsWith(ALIAS_PREFIX)) { // dynamic params
            expression = PrefetchParamsExpression.getByExpression(valueStr);
            int startPathIndex = expression == null ? 0 : expression.subIndex;
            if (startPathIndex > 0 && expression != PrefetchParamsExpression.STR) {
                // 解析KEY - VALUE对象，splitPaths
                try {
                    // If subIndex exceeds the text length, substring throws and is ignored: no
                    // path is stored, but the constant is still returned.
                    String expr = valueStr.substring(startPathIndex);
                    String[] paths = expr.split(DOT_REGEX);
                    expressionPaths.put(key, paths);
                } catch (Throwable e) {
                    // do nothing
                }
            }
        }

        Object currentValue = expression == null ? value : expression;

        return currentValue;
    }

    /**
     * Request params handed to MtopRequestCache. The constructor copies the data map of a
     * SendMtopParams, and toMap reports that copy until expireTime is reached, then null.
     * expireTime starts at Long.MAX_VALUE, so it never runs out unless it is set.
     */
    private static class RequestParams extends com.alibaba.triver.kit.api.model.RequestParams {
        private final Map<String, Object> dataMap;
        private long expireTime = Long.MAX_VALUE;

        RequestParams(SendMtopParams params) {
            super(params.getAppId(), params.getStartParams());
            Map<String, ?> dataMap = params.getDataMap();
            this.dataMap = new HashMap<String, Object>(dataMap.size());
            if (dataMap.isEmpty()) {
                //Ignore
            } else {
                for (Entry<String, ?> entry : dataMap.entrySet()) {
                    this.dataMap.put(entry.getKey(), entry.getValue());
                }
            }
        }

        void setExpireTime(long expireTime) {
            // Locked together with the read in toMap, so a time set on one thread is seen by toMap
            // on another.
            synchronized (this) {
                this.expireTime = expireTime;
            }
        }

        @Override
        public Map<String, Object> toMap() {
            boolean expired;
            synchronized (this) {
                // Expired once the current time reaches expireTime: with expireTime 1000, a call
                // at 1000 already gets null.
                expired = (System.currentTimeMillis() - expireTime) >= 0L;
            }
            return expired ? null : dataMap;
        }

    }
}
