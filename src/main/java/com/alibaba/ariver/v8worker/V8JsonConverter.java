/*
 * Converts values between the JavaScript engine's handles and JSON trees, and supplies small
 * config and text helpers for the worker. Config lookups use a config service fetched lazily, and
 * fall back to the caller's default when the value is empty or an exception is thrown. v8ToJson
 * walks engine arrays and objects recursively under a depth cap, reads each primitive and releases
 * the handles it reads, including the value passed in. toV8Value goes the other way: it builds
 * engine objects and arrays and releases each child handle once it is set. copyJSONObject
 * deep-copies nested JSON, maps, collections and arrays but keeps binary buffers shared, and the
 * remaining helpers shorten log text, read raw resources and compare prefixes.
 */
package com.alibaba.ariver.v8worker;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVConfigService;
import com.alibaba.ariver.kernel.common.utils.BundleUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.jsi.standard.JsContext;
import com.alibaba.jsi.standard.js.Arguments;
import com.alibaba.jsi.standard.js.JsArray;
import com.alibaba.jsi.standard.js.JsArrayBuffer;
import com.alibaba.jsi.standard.js.JsBoolean;
import com.alibaba.jsi.standard.js.JsNativeBoolean;
import com.alibaba.jsi.standard.js.JsNumber;
import com.alibaba.jsi.standard.js.JsNativeNumber;
import com.alibaba.jsi.standard.js.JsObjectBase;
import com.alibaba.jsi.standard.js.JsObject;
import com.alibaba.jsi.standard.js.JsString;
import com.alibaba.jsi.standard.js.JsNativeString;
import com.alibaba.jsi.standard.js.JsValue;
import com.alibaba.jsi.standard.js.JsVoid;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.util.AbstractMap;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

class V8JsonConverter {
    private static final String TAG = "V8Worker_JSI";
    /**
     * Stays null until the first getConfigService call fills it.
     */
    private static RVConfigService configService = null;

    /**
     * If the proxy returns null, the field stays null, so every later call asks the proxy again
     * instead of caching the miss.
     */
    static RVConfigService getConfigService() {
        if (configService == null) {
            configService = RVProxy.get(RVConfigService.class);
        }
        return configService;
    }

    /**
     * A null or empty value returns the default. A null service causes a NullPointerException in
     * the try block, which is logged, and the default is returned.
     */
    static String getConfigOrDefault(String configKey, String defaultValue) {
        try {
            String value = getConfigService().getConfig(configKey, null);
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        } catch (Exception e) {
            RVLogger.e(TAG, "getConfigForAB exception", e);
        }
        return defaultValue;
    }

    /**
     * A non-empty value that parseBooleanConfig rejects gives false, not the default. For example,
     * "no" returns false even when defaultValue is true, because only a missing or empty value
     * reaches the default.
     */
    static boolean getBooleanConfig(String configKey, boolean defaultValue) {
        try {
            String value = getConfigService().getConfig(configKey, null);
            if (!TextUtils.isEmpty(value)) {
                return parseBooleanConfig(value);
            }
        } catch (Exception e) {
            RVLogger.e(TAG, "getBooleanConfig exception", e);
        }
        return defaultValue;
    }

    /**
     * The value is trimmed before parsing, so " 42 " gives 42. A non-numeric value such as "abc"
     * throws NumberFormatException, which is caught and logged, and the default is returned.
     */
    static int getIntConfig(String configKey, int defaultValue) {
        try {
            String value = getConfigService().getConfig(configKey, null);
            if (!TextUtils.isEmpty(value)) {
                return Integer.valueOf(value.trim()).intValue();
            }
        } catch (Exception e) {
            RVLogger.e(TAG, "getIntConfig exception", e);
        }
        return defaultValue;
    }

    /**
     * The bundle is checked first and can only grant access. A value of "yes" in any case, or "1",
     * returns true at once, and any other bundle value falls through to the comma-separated app id
     * list in config.
     */
    static boolean isAllowedByBundleOrConfig(Bundle bundle, String bundleKey, String configKey, String appId, boolean isDefault) {
        if (bundleKey != null) {
            String fromBundle = BundleUtils.getString(bundle, bundleKey, null);
            if ("YES".equalsIgnoreCase(fromBundle) || "1".equals(fromBundle)) {
                return true;
            }
        }
        // Without a service, a key or an app id, the list is never read and the caller's default
        // decides.
        if (getConfigService() != null && configKey != null && appId != null) {
            try {
                String appIdList = getConfigService().getConfig(configKey, "");
                if (appIdList != null) {
                    // The whole list is trimmed and so is each entry, so the list "a, b" matches
                    // app id "b". A list that is empty or only whitespace gives isDefault.
                    String appIdList2 = appIdList.trim();
                    if (TextUtils.isEmpty(appIdList2)) {
                        return isDefault;
                    }
                    String[] appIdArray = appIdList2.split(",");
                    if (appIdArray == null) {
                        return isDefault;
                    }
                    // A single "*" entry matches every app
                    if (appIdArray.length == 1 && "*".equals(appIdArray[0])) {
                        return true;
                    }
                    for (String item : appIdArray) {
                        if (appId.equals(item.trim())) {
                            return true;
                        }
                    }
                    // A present list that does not name the app still returns isDefault, so a
                    // default of true grants access to every app left out of the list.
                    return isDefault;
                }
            } catch (Exception e) {
                RVLogger.e(TAG, "getConfig exception", e);
            }
            return isDefault;
        }
        return isDefault;
    }

    /**
     * Matches the config half of isAllowedByBundleOrConfig, with no bundle override. A missing key
     * returns null here, skips the block and ends at isDefault.
     */
    static boolean isInConfigList(String configKey, String appId, boolean isDefault) {
        if (getConfigService() == null || configKey == null || appId == null) {
            return isDefault;
        }
        try {
            String appIdList = getConfigService().getConfig(configKey, null);
            if (appIdList != null) {
                String appIdList2 = appIdList.trim();
                if (TextUtils.isEmpty(appIdList2)) {
                    return isDefault;
                }
                String[] appIdArray = appIdList2.split(",");
                if (appIdArray == null) {
                    return isDefault;
                }
                if (appIdArray.length == 1 && "*".equals(appIdArray[0])) {
                    return true;
                }
                for (String item : appIdArray) {
                    if (appId.equals(item.trim())) {
                        return true;
                    }
                }
                return isDefault;
            }
        } catch (Exception e) {
            RVLogger.e(TAG, "getConfigForAB exception", e);
        }
        return isDefault;
    }

    /**
     * The text is trimmed, then "YES" and "TRUE" match in any case, as does "1". For example, "
     * true " returns true, while "on", null and "" return false.
     */
    public static boolean parseBooleanConfig(String value) {
        if (!TextUtils.isEmpty(value)) {
            String text = value.trim();
            return "YES".equalsIgnoreCase(text) || "TRUE".equalsIgnoreCase(text) || "1".equals(text);
        }
        return false;
    }

    /**
     * A null array adds nothing, and each element is read as a string, so null elements are
     * skipped inside addTrimmed.
     */
    static void addAllTrimmed(Set<String> vars, JSONArray array) {
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                addTrimmed(vars, array.getString(i));
            }
        }
    }

    /**
     * Items that are only whitespace are dropped. A duplicate after trimming collapses into the
     * existing Set entry.
     */
    static void addTrimmed(Set<String> vars, String item) {
        if (item != null) {
            item = item.trim();
        }
        if (!TextUtils.isEmpty(item)) {
            vars.add(item);
        }
    }

    /**
     * Text longer than 3000 characters keeps its first and last 1500 characters, each trimmed,
     * joined by " ... ". A 5000-character message therefore becomes about 3005 characters. Any
     * failure, including a null argument, yields the fixed placeholder.
     */
    static String toLogMessage(Throwable e) {
        try {
            String str = e.toString();
            int strLen = str.length();
            if (strLen > 3000) {
                return str.substring(0, 1500).trim() + " ... " + str.substring(strLen - 1500).trim();
            }
            return str;
        } catch (Throwable th) {
            return "*** makeLogMsg :(";
        }
    }

    /**
     * Only the exact value "1" after trimming turns reporting on. "true" or "YES" do not, and any
     * Throwable from the service gives false.
     */
    static boolean isJsErrorReportEnabled() {
        RVConfigService rvConfigService = getConfigService();
        if (rvConfigService != null) {
            try {
                String value = rvConfigService.getConfig("ta_v8ReportJSError", "");
                if (value != null) {
                    return "1".equals(value.trim());
                }
            } catch (Throwable th) {
            }
        }
        return false;
    }

    /**
     * Keys that are null or empty are dropped. On any Throwable the source object itself is
     * returned, not a copy, so the caller may then share nested values with it.
     */
    public static JSONObject copyJSONObject(JSONObject src) {
        try {
            JSONObject dst = new JSONObject();
            for (Map.Entry<String, Object> e : src.entrySet()) {
                String name = e.getKey();
                if (!TextUtils.isEmpty(name)) {
                    dst.put(name, copyValue(e.getValue()));
                }
            }
            return dst;
        } catch (Throwable th) {
            RVLogger.e(TAG, "copyJSONObject exception", th);
            return src;
        }
    }

    /**
     * The order of checks matters. Byte arrays are tested before the generic array branch, so they
     * stay as raw bytes instead of becoming a JSONArray of numbers. JSONObject and JSONArray are
     * also Map and Collection, so they are matched first by their own copiers.
     */
    private static Object copyValue(Object object) {
        if (object == null) {
            return null;
        }
        if ((object instanceof byte[]) || (object instanceof ByteBuffer)) {
            return object;
        }
        if (object instanceof JSONObject) {
            return copyJSONObject((JSONObject) object);
        }
        if (object instanceof JSONArray) {
            return copyJSONArray((JSONArray) object);
        }
        if (object instanceof Map) {
            return copyMap((Map) object);
        }
        if (object instanceof Collection) {
            return copyCollection((Collection) object);
        }
        if (object.getClass().isArray()) {
            return copyArray(object);
        }
        // Strings, boxed numbers and other leaf values are immutable or treated as leaves, and are
        // returned as the same reference.
        return object;
    }

    private static JSONArray copyJSONArray(JSONArray src) {
        JSONArray dst = new JSONArray();
        for (int i = 0; i < src.size(); i++) {
            dst.add(copyValue(src.get(i)));
        }
        return dst;
    }

    private static JSONObject copyMap(Map<Object, Object> src) {
        int size = src.size();
        // The ordering of the source is kept. A LinkedHashMap keeps insertion order, a TreeMap
        // source yields a fresh TreeMap sorted by the natural order of the string keys, and
        // anything else becomes a HashMap.
        AbstractMap innerMap = src instanceof LinkedHashMap ? new LinkedHashMap(size) : src instanceof TreeMap ? new TreeMap() : new HashMap(size);
        JSONObject dst = new JSONObject(innerMap);
        for (Map.Entry<Object, Object> e : src.entrySet()) {
            Object key = e.getKey();
            // Keys are turned into strings with toString, so key 7 becomes "7", and null keys are
            // skipped.
            if (key != null) {
                dst.put(key.toString(), copyValue(e.getValue()));
            }
        }
        return dst;
    }

    private static JSONArray copyCollection(Collection<Object> src) {
        JSONArray dst = new JSONArray();
        for (Object item : src) {
            dst.add(copyValue(item));
        }
        return dst;
    }

    /**
     * Array.get boxes primitive elements, so int[]{1, 2} becomes a JSONArray of Integer 1 and 2.
     */
    private static JSONArray copyArray(Object array) {
        int size = Array.getLength(array);
        JSONArray dst = new JSONArray(size);
        for (int i = 0; i < size; i++) {
            dst.add(copyValue(Array.get(array, i)));
        }
        return dst;
    }

    /**
     * Returns null for null or void input and for any failure. An engine array at the top level
     * yields a JSONArray, and the cast then throws, so the result is also null.
     */
    static JSONObject v8ToJSONObject(JsValue v8Value, JsContext context) {
        if (v8Value == null || v8Value.isVoid()) {
            return null;
        }
        try {
            return (JSONObject) v8ToJson(v8Value, context, 0);
        } catch (Throwable th) {
            RVLogger.e(TAG, "Exception", th);
            return null;
        }
    }

    /**
     * The top call passes depth 0 and each nested container adds 1. The 500th nesting level
     * therefore throws before it is read.
     */
    static final int MAX_DEPTH = 500;

    /**
     * Each element or property is dispatched by its type: booleans, numbers and strings are tried
     * as value types before their native, context-bound forms, then array buffers, null, and
     * finally nested arrays or objects. Undefined values and functions are skipped. In arrays this
     * shifts later items down, so [1, undefined, 2] becomes [1, 2]. The input handle is released
     * before returning, so callers must not use v8Value afterwards.
     */
    static JSON v8ToJson(JsValue v8Value, JsContext context, int depth) {
        if (v8Value == null || v8Value.isVoid()) {
            return null;
        }
        if (depth >= MAX_DEPTH) {
            throw new IllegalArgumentException("Failed to convert V8 to JSON - Exceed max depth (" + MAX_DEPTH + ")");
        }
        if (v8Value.isArrayValue()) {
            JSONArray jsonArray = new JSONArray();
            JsArray propertyArray = (JsArray) v8Value;
            // The length is read from the engine on every pass instead of once before the loop.
            for (int i = 0; i < propertyArray.getLength(context); i++) {
                JsValue value = propertyArray.get(context, i);
                if (value.isBoolean()) {
                    jsonArray.add(Boolean.valueOf(readBoolean((JsBoolean) value)));
                } else if (value instanceof JsNativeBoolean) {
                    jsonArray.add(Boolean.valueOf(readBooleanWithContext((JsNativeBoolean) value, context)));
                } else if (value.isNumber()) {
                    jsonArray.add(readNumber((JsNumber) value));
                } else if (value instanceof JsNativeNumber) {
                    jsonArray.add(readNumberWithContext((JsNativeNumber) value, context));
                } else if (value.isStringValue()) {
                    jsonArray.add(readString((JsString) value));
                } else if (value.isNativeStringValue()) {
                    jsonArray.add(readStringWithContext((JsNativeString) value, context));
                } else if (value.isArrayBuffer()) {
                    jsonArray.add(readByteBuffer(context, (JsArrayBuffer) value));
                } else if (value.isVoid() && !((JsVoid) value).isUndefined()) {
                    jsonArray.add(null);
                } else if (!value.isFunctionValue() && (value.isArrayValue() || value.toObject() != null)) {
                    jsonArray.add(v8ToJson(value, context, depth + 1));
                }
                value.release();
            }
            propertyArray.release();
            return jsonArray;
        } else if (v8Value.toObject() == null) {
            return null;
        } else {
            JSONObject jsonObject = new JSONObject();
            JsObjectBase jsObject = (JsObjectBase) v8Value;
            JsArray nameArray = jsObject.getPropertyNames(context);
            for (int i = 0; nameArray != null && i < nameArray.getLength(context); i++) {
                JsValue propertyKey = nameArray.get(context, i);
                JsValue propertyValue = jsObject.get(context, propertyKey);
                // Keys go through the engine's string conversion, so numeric keys arrive as "0",
                // "1" and so on.
                String propertyName = propertyKey.toJsStringValue(context);
                if (propertyValue.isBoolean()) {
                    jsonObject.put(propertyName, Boolean.valueOf(readBoolean((JsBoolean) propertyValue)));
                } else if (propertyValue instanceof JsNativeBoolean) {
                    jsonObject.put(propertyName, Boolean.valueOf(readBooleanWithContext((JsNativeBoolean) propertyValue, context)));
                } else if (propertyValue.isNumber()) {
                    jsonObject.put(propertyName, readNumber((JsNumber) propertyValue));
                } else if (propertyValue instanceof JsNativeNumber) {
                    jsonObject.put(propertyName, readNumberWithContext((JsNativeNumber) propertyValue, context));
                } else if (propertyValue.isStringValue()) {
                    jsonObject.put(propertyName, readString((JsString) propertyValue));
                } else if (propertyValue.isNativeStringValue()) {
                    jsonObject.put(propertyName, readStringWithContext((JsNativeString) propertyValue, context));
                } else if (propertyValue.isArrayBuffer()) {
                    jsonObject.put(propertyName, readByteBuffer(context, (JsArrayBuffer) propertyValue));
                } else if (propertyValue.isVoid() && !((JsVoid) propertyValue).isUndefined()) {
                    // Putting null keeps the key in the JSONObject with a null value, unlike
                    // undefined, which leaves the key out.
                    jsonObject.put(propertyName, null);
                } else if (!propertyValue.isFunctionValue() && (propertyValue.isArrayValue() || propertyValue.toObject() != null)) {
                    jsonObject.put(propertyName, v8ToJson(propertyValue, context, depth + 1));
                }
                if (propertyValue != null) {
                    propertyValue.release();
                }
                if (propertyKey != null) {
                    propertyKey.release();
                }
            }
            // The input object and its name list are released only after all properties have been
            // read.
            if (jsObject != null) {
                jsObject.release();
            }
            if (nameArray != null) {
                nameArray.release();
            }
            return jsonObject;
        }
    }

    static boolean readBoolean(JsBoolean v8BooleanValue) {
        return v8BooleanValue.getValue();
    }

    static boolean readBooleanWithContext(JsNativeBoolean v8BooleanValue, JsContext context) {
        return v8BooleanValue.getValue(context);
    }

    static String readString(JsString v8StringValue) {
        return v8StringValue.getValue();
    }

    static String readStringWithContext(JsNativeString v8StringValue, JsContext context) {
        return v8StringValue.getText(context);
    }

    // Narrows integral values to Integer or Long, otherwise keeps the Double
    static Object readNumber(JsNumber v8NumberValue) {
        Double dbl = v8NumberValue.getValue();
        // Both bounds are exclusive. 3.0 becomes Integer 3, 3.5 stays Double, and 3e9 becomes Long
        // 3000000000. The int limits -2147483648 and 2147483647 fall to the Long branch, and NaN
        // fails every comparison and stays Double.
        if (-2.147483648E9d < dbl.doubleValue() && dbl.doubleValue() < 2.147483647E9d) {
            Integer integer = Integer.valueOf(dbl.intValue());
            // Converting back and comparing detects a fractional part. For 2.7, intValue gives 2,
            // and 2.0 != 2.7.
            if (integer.doubleValue() == dbl.doubleValue()) {
                return integer;
            }
        }
        if (-9.223372036854776E18d < dbl.doubleValue() && dbl.doubleValue() < 9.223372036854776E18d) {
            Long lng = Long.valueOf(dbl.longValue());
            if (lng.doubleValue() == dbl.doubleValue()) {
                return lng;
            }
        }
        return dbl;
    }

    /**
     * Applies the same Integer, then Long, then Double narrowing as readNumber, reading the value
     * through the context.
     */
    static Object readNumberWithContext(JsNativeNumber v8NumberValue, JsContext context) {
        Double dbl = v8NumberValue.getValue(context);
        if (-2.147483648E9d < dbl.doubleValue() && dbl.doubleValue() < 2.147483647E9d) {
            Integer integer = Integer.valueOf(dbl.intValue());
            if (integer.doubleValue() == dbl.doubleValue()) {
                return integer;
            }
        }
        if (-9.223372036854776E18d < dbl.doubleValue() && dbl.doubleValue() < 9.223372036854776E18d) {
            Long lng = Long.valueOf(dbl.longValue());
            if (lng.doubleValue() == dbl.doubleValue()) {
                return lng;
            }
        }
        return dbl;
    }

    /**
     * The bytes are copied into a new Java array sized to the buffer's capacity, so the result
     * does not share memory with the engine buffer.
     */
    static byte[] readByteBuffer(JsContext context, JsArrayBuffer bufferValue) {
        ByteBuffer byteBuffer = bufferValue.getBuffer(context);
        byte[] bytes = new byte[byteBuffer.capacity()];
        byteBuffer.get(bytes);
        return bytes;
    }

    /**
     * Only a JSONObject or a JSONArray is accepted at the top. Nested values are mapped by their
     * Java type, and any other type is routed through JSON.toJSON and this method again.
     */
    static JsValue toV8Value(JsContext context, Object data) {
        if (data instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) data;
            JsObject jsObject = new JsObject(context);
            // The entries are taken as an array snapshot before any engine call, and the loop
            // walks that snapshot by index.
            Object[] entries = jsonObject.entrySet().toArray();
            int i = 0;
            while (entries != null && i < entries.length) {
                Map.Entry<String, Object> entry = (Map.Entry) entries[i];
                String propertyName = entry.getKey();
                // Empty or null names are skipped, the same rule copyJSONObject applies.
                if (!TextUtils.isEmpty(propertyName)) {
                    Object propertyValue = entry.getValue();
                    if (propertyValue == null) {
                        JsVoid jsvoid = new JsVoid(false);
                        jsObject.set(context, propertyName, jsvoid);
                        jsvoid.release();
                    } else if (propertyValue instanceof Boolean) {
                        // Each temporary handle is released right after set, and every branch
                        // below repeats this pattern.
                        JsBoolean booleanValue = new JsBoolean(((Boolean) propertyValue).booleanValue());
                        jsObject.set(context, propertyName, booleanValue);
                        booleanValue.release();
                    } else if (propertyValue instanceof Float) {
                        // Float, Double, BigDecimal and Long all pass through doubleValue. Longs
                        // above 2^53 lose precision, for example 9007199254740993 arrives as
                        // 9007199254740992.
                        JsNumber numberValue = new JsNumber(((Float) propertyValue).doubleValue());
                        jsObject.set(context, propertyName, numberValue);
                        numberValue.release();
                    } else if (propertyValue instanceof Double) {
                        JsNumber numberValue = new JsNumber(((Double) propertyValue).doubleValue());
                        jsObject.set(context, propertyName, numberValue);
                        numberValue.release();
                    } else if (propertyValue instanceof BigDecimal) {
                        JsNumber numberValue = new JsNumber(((BigDecimal) propertyValue).doubleValue());
                        jsObject.set(context, propertyName, numberValue);
                        numberValue.release();
                    } else if (propertyValue instanceof Integer) {
                        // Only Integer uses the int constructor; every other numeric type is first
                        // widened to a double.
                        JsNumber numberValue = new JsNumber(((Integer) propertyValue).intValue());
                        jsObject.set(context, propertyName, numberValue);
                        numberValue.release();
                    } else if (propertyValue instanceof Long) {
                        JsNumber numberValue = new JsNumber(((Long) propertyValue).doubleValue());
                        jsObject.set(context, propertyName, numberValue);
                        numberValue.release();
                    } else if (propertyValue instanceof String) {
                        JsString stringValue = new JsString((String) propertyValue);
                        jsObject.set(context, propertyName, stringValue);
                        stringValue.release();
                    } else if (propertyValue instanceof ByteBuffer) {
                        // A direct buffer is handed to the engine as is. A heap buffer is copied
                        // into a new engine buffer of its capacity, and the put reads the source's
                        // remaining bytes and advances its position.
                        if (((ByteBuffer) propertyValue).isDirect()) {
                            JsArrayBuffer directByteBufferValue = new JsArrayBuffer(context, 0, (ByteBuffer) propertyValue);
                            jsObject.set(context, propertyName, directByteBufferValue);
                            directByteBufferValue.release();
                        } else {
                            JsArrayBuffer directByteBufferValue = new JsArrayBuffer(context, 0, ((ByteBuffer) propertyValue).capacity());
                            directByteBufferValue.getBuffer(context).put((ByteBuffer) propertyValue);
                            jsObject.set(context, propertyName, directByteBufferValue);
                            directByteBufferValue.release();
                        }
                    } else if (propertyValue instanceof byte[]) {
                        // The byte array is copied into a new engine buffer of the same length.
                        RVLogger.d(TAG, "http-request responseType is arrayBuffer");
                        JsArrayBuffer directByteBufferValue = new JsArrayBuffer(context, 0, ((byte[]) propertyValue).length);
                        directByteBufferValue.getBuffer(context).put((byte[]) propertyValue);
                        jsObject.set(context, propertyName, directByteBufferValue);
                        directByteBufferValue.release();
                    } else {
                        // Other values, such as maps, lists or beans, are first turned into JSON
                        // containers. If JSON.toJSON returns anything other than a JSONObject or a
                        // JSONArray, the recursive call throws IllegalArgumentException.
                        JsValue propertyJsValue = toV8Value(context, JSON.toJSON(propertyValue));
                        jsObject.set(context, propertyName, propertyJsValue);
                        propertyJsValue.release();
                    }
                }
                i++;
            }
            return jsObject;
        } else if (!(data instanceof JSONArray)) {
            // A null argument reaches this line and fails on data.getClass() with a
            // NullPointerException.
            throw new IllegalArgumentException("Failed to convert JSON to V8 - unsupported data: " + data + ", class: " + data.getClass().getName());
        } else {
            JSONArray jsonArray = (JSONArray) data;
            JsArray propertyArray = new JsArray(context);
            // Items are written at their own index, including nulls, so positions match the source
            // array, unlike v8ToJson, which drops undefined items.
            for (int i = 0; i < jsonArray.size(); i++) {
                Object item = jsonArray.get(i);
                if (item == null) {
                    JsVoid jsvoid = new JsVoid(false);
                    propertyArray.set(context, i, jsvoid);
                    jsvoid.release();
                } else if (item instanceof Boolean) {
                    JsBoolean booleanValue = new JsBoolean(((Boolean) item).booleanValue());
                    propertyArray.set(context, i, booleanValue);
                    booleanValue.release();
                } else if (item instanceof Float) {
                    JsNumber numberValue = new JsNumber(((Float) item).doubleValue());
                    propertyArray.set(context, i, numberValue);
                    numberValue.release();
                } else if (item instanceof Double) {
                    JsNumber numberValue = new JsNumber(((Double) item).doubleValue());
                    propertyArray.set(context, i, numberValue);
                    numberValue.release();
                } else if (item instanceof BigDecimal) {
                    JsNumber numberValue = new JsNumber(((BigDecimal) item).doubleValue());
                    propertyArray.set(context, i, numberValue);
                    numberValue.release();
                } else if (item instanceof Integer) {
                    JsNumber numberValue = new JsNumber(((Integer) item).intValue());
                    propertyArray.set(context, i, numberValue);
                    numberValue.release();
                } else if (item instanceof Long) {
                    JsNumber numberValue = new JsNumber(((Long) item).doubleValue());
                    propertyArray.set(context, i, numberValue);
                    numberValue.release();
                } else if (item instanceof String) {
                    JsString stringValue = new JsString((String) item);
                    propertyArray.set(context, i, stringValue);
                    stringValue.release();
                } else if (item instanceof ByteBuffer) {
                    if (((ByteBuffer) item).isDirect()) {
                        JsArrayBuffer directByteBufferValue = new JsArrayBuffer(context, 0, (ByteBuffer) item);
                        propertyArray.set(context, i, directByteBufferValue);
                        directByteBufferValue.release();
                    } else {
                        JsArrayBuffer directByteBufferValue = new JsArrayBuffer(context, 0, ((ByteBuffer) item).capacity());
                        directByteBufferValue.getBuffer(context).put((ByteBuffer) item);
                        propertyArray.set(context, i, directByteBufferValue);
                        directByteBufferValue.release();
                    }
                } else if (item instanceof byte[]) {
                    RVLogger.d(TAG, "http-request responseType is arrayBuffer");
                    JsArrayBuffer directByteBufferValue = new JsArrayBuffer(context, 0, ((byte[]) item).length);
                    directByteBufferValue.getBuffer(context).put((byte[]) item);
                    propertyArray.set(context, i, directByteBufferValue);
                    directByteBufferValue.release();
                } else {
                    // Nested containers and other objects recurse here with no depth limit, unlike
                    // v8ToJson.
                    JsValue propertyJsValue = toV8Value(context, JSON.toJSON(item));
                    propertyArray.set(context, i, propertyJsValue);
                    propertyJsValue.release();
                }
            }
            return propertyArray;
        }
    }

    /**
     * Builds text such as "[2] {abc, 1}" for two arguments. Null entries print as "(null)", and
     * each non-null item is released after it is turned into a string.
     */
    public static String toDebugString(Arguments result) {
        int length = result.count();
        JsContext context = result.getContext();
        String s = "[" + length + "] {";
        for (int i = 0; i < length; i++) {
            if (i > 0) {
                s = s + ", ";
            }
            JsValue item = result.get(i);
            if (item != null) {
                s = s + item.toJsStringValue(context);
                item.release();
            } else {
                s = s + "(null)";
            }
        }
        return s + "}";
    }

    /**
     * The resource is read one byte at a time and decoded with the platform default charset. Any
     * failure is logged and returns null rather than partial text.
     */
    public static String readRawResource(Context context, int rawResourceId) {
        ByteArrayOutputStream requestBuffer = new ByteArrayOutputStream();
        try {
            InputStream inputStream = context.getResources().openRawResource(rawResourceId);
            for (int read = inputStream.read(); read != -1; read = inputStream.read()) {
                requestBuffer.write(read);
            }
            inputStream.close();
        } catch (Throwable th) {
            RVLogger.e(TAG, "readRawFile error: " + th);
            return null;
        }
        return requestBuffer.toString();
    }

    public static boolean startsWithIgnoreCase(String str, String subStr) {
        int l1 = str.length();
        int l2 = subStr.length();
        if (l1 < l2) {
            return false;
        }
        if (l1 == l2) {
            return str.equalsIgnoreCase(subStr);
        }
        return str.substring(0, l2).equalsIgnoreCase(subStr);
    }

    /**
     * Returns the plain difference as decimal text, with no unit conversion, so (1000, 1250) gives
     * "250".
     */
    public static String formatElapsed(long tm0, long tm1) {
        return String.valueOf(tm1 - tm0);
    }
}
