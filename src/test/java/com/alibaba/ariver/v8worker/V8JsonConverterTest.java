/*
 * Round-trips fastjson values through a JsContext with V8JsonConverter.toV8Value, reads them back
 * with v8ToJSONObject, and builds JS objects by hand to see how each native kind is read. The
 * assertions pin the Java types that come back: Integer or Long by size, Double for fractions,
 * Boolean and String as themselves. A JsVoid built with true is dropped, while one built with
 * false stays as a null entry. Each test makes its own context.
 */
package com.alibaba.ariver.v8worker;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.jsi.standard.JsContext;
import com.alibaba.jsi.standard.js.JsArray;
import com.alibaba.jsi.standard.js.JsNativeNumber;
import com.alibaba.jsi.standard.js.JsNativeString;
import com.alibaba.jsi.standard.js.JsObject;
import com.alibaba.jsi.standard.js.JsValue;
import com.alibaba.jsi.standard.js.JsVoid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class V8JsonConverterTest {

    @Test
    public void nestedJsonGoesToJsAndBack() {
        JsContext ctx = new JsContext("test");
        JSONObject inner = new JSONObject();
        inner.put("name", "shop");
        // A key mapped to null must come back as a present key with a null value.
        inner.put("none", null);
        JSONArray list = new JSONArray();
        list.add(1);
        list.add(2.5);
        list.add("x");
        list.add(null);
        list.add(true);
        list.add(inner);
        JSONObject src = new JSONObject();
        src.put("count", 3);
        // 5000000000 is above Integer.MAX_VALUE (2147483647), so it must come back as a Long,
        // while 3 comes back as an Integer.
        src.put("big", 5000000000L);
        src.put("ratio", 0.25);
        src.put("list", list);
        src.put("inner", inner);

        // The same inner object sits both in the list and under "inner", and both copies are
        // checked on the way back.
        JsValue js = V8JsonConverter.toV8Value(ctx, src);
        JSONObject back = V8JsonConverter.v8ToJSONObject(js, ctx);

        assertEquals(3, back.get("count"));
        assertEquals(5000000000L, back.get("big"));
        assertEquals(0.25, back.get("ratio"));
        assertEquals("shop", back.getJSONObject("inner").getString("name"));
        assertTrue(back.getJSONObject("inner").containsKey("none"));
        assertNull(back.getJSONObject("inner").get("none"));
        JSONArray listBack = back.getJSONArray("list");
        // The null at index 3 keeps its slot, so the list still has six entries.
        assertEquals(6, listBack.size());
        assertEquals(1, listBack.get(0));
        assertEquals(2.5, listBack.get(1));
        assertEquals("x", listBack.get(2));
        assertNull(listBack.get(3));
        assertEquals(Boolean.TRUE, listBack.get(4));
        assertEquals("shop", listBack.getJSONObject(5).getString("name"));
        ctx.dispose();
    }

    @Test
    public void readsNativeValuesAndLeavesUndefinedOutButKeepsNull() {
        JsContext ctx = new JsContext("test");
        JsObject obj = new JsObject(ctx);
        obj.set(ctx, "n", new JsNativeNumber(ctx, 7.0));
        obj.set(ctx, "s", new JsNativeString(ctx, "text", false));
        // JsVoid(true) as an object value. The assertions below expect its key to be absent.
        obj.set(ctx, "u", new JsVoid(true));
        JsArray arr = new JsArray(ctx);
        arr.set(ctx, 0, new JsVoid(true));
        arr.set(ctx, 1, new JsVoid(false));
        arr.set(ctx, 2, new JsNativeNumber(ctx, 1.5));
        obj.set(ctx, "arr", arr);

        JSONObject json = V8JsonConverter.v8ToJSONObject(obj, ctx);

        // a whole number reads as an int, a fraction as a double
        assertEquals(7, json.get("n"));
        assertEquals("text", json.get("s"));
        assertFalse(json.containsKey("u"));
        // Trace: index 0 (JsVoid(true)) is dropped, index 1 (JsVoid(false)) becomes null, and
        // index 2 reads 1.5. The three slots shrink to two, and the later entries move down.
        assertEquals(Arrays.asList(null, 1.5), json.getJSONArray("arr"));
        ctx.dispose();
    }

    @Test
    public void nullOrNonContainerGivesNull() {
        JsContext ctx = new JsContext("test");
        // A null value gives null, not an empty object.
        assertNull(V8JsonConverter.v8ToJSONObject(null, ctx));
        // A plain string is neither an object nor an array, so v8ToJson answers null.
        assertNull(V8JsonConverter.v8ToJson(new JsNativeString(ctx, "plain", false), ctx, 0));
    }
}
