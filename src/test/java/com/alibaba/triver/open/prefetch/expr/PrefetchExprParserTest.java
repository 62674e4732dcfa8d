/*
 * Resolves prefetch parameter expressions against an app's start URL. subParams maps a parameter
 * name to the query key it reads, and "@url.id" yields that key's value. A plain string passes
 * through unchanged. FOREACH_QUERY yields the whole query as a JSONObject, minus the excluded
 * keys. When the page parameter carries its own query, that nested value wins over the outer one.
 */
package com.alibaba.triver.open.prefetch.expr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PrefetchExprParserTest {

    @Test
    public void fillsParamsFromTheStartUrl() {
        Map<String, String[]> subParams = new HashMap<>();
        subParams.put("itemId", new String[]{"id"});
        String startUrl = "https://m.example.com/app?_ariver_appid=3000000012345678&id=42&sign=secret";
        // The third argument lists the keys left out of the FOREACH_QUERY result, here "sign".
        PrefetchExprParser parser = PrefetchExprParser.create2(
                new ExprParserParams(startUrl, subParams, Collections.singletonList("sign"), null));

        assertEquals("42", parser.parse("itemId", "@url.id"));
        assertEquals("plain", parser.parse("name", "plain"));
        JSONObject query = (JSONObject) parser.parseValue("all", PrefetchParamsExpression.FOREACH_QUERY);
        assertEquals("42", query.getString("id"));
        assertEquals("3000000012345678", query.getString("_ariver_appid"));
        assertFalse(query.containsKey("sign"));
    }

    @Test
    public void readsTheNestedPageUrlFirst() {
        Map<String, String[]> subParams = new HashMap<>();
        subParams.put("itemId", new String[]{"id"});
        // Encoding keeps the nested '?' and '=' inside the page value, so the URL has id=1 outside
        // and id=7 inside the page; the parser must return 7.
        String startUrl = "https://m.example.com/app?id=1&page=" + android.net.Uri.encode("pages/item?id=7");
        PrefetchExprParser parser = PrefetchExprParser.create2(new ExprParserParams(startUrl, subParams, null, null));

        assertEquals("7", parser.parse("itemId", "@url.id"));
    }
}
