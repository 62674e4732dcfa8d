/*
 * Starts the mini-app named by the launching intent, either through openApp or, in render mode, by
 * adding one ExampleAppFragment per space-separated url into stacked containers. send and answer
 * are used in pairs by the runner. send wraps a call into a bridge message under a fresh id from a
 * counter shared by all instances. answer then scans the scripts the worker was given for the
 * matching response, so callers poll it until it returns non-null.
 */
package com.alibaba.alibctriver.example;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.alibaba.alibctriver.AlibcTriverSDK;
import com.alibaba.ariver.v8worker.V8Worker;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The host screen: opens the mini-app of the "url" extra (with the "render" extra, shows each app of the url extra in
 * its own ExampleAppFragment instead), and sends JSAPI calls into an opened app's worker the way its worker script
 * does (a message to native), printing each response the worker is given back.
 */
public class ExampleActivity extends FragmentActivity {
    /**
     * Static, so callback ids stay distinct across every instance in the process; incrementAndGet
     * makes the first id example_1.
     */
    private static final AtomicInteger nextCallbackId = new AtomicInteger();

    static void print(String line) {
        System.out.println("[example] " + line);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // in render mode the fragments are added anew below, into newly generated containers, so none are restored
        super.onCreate(getIntent().getBooleanExtra("render", false) ? null : savedInstanceState);
        String url = getIntent().getStringExtra("url");
        if (getIntent().getBooleanExtra("render", false)) {
            // each app (the urls, space-separated) in its own fragment
            LinearLayout content = new LinearLayout(this);
            content.setOrientation(LinearLayout.VERTICAL);
            setContentView(content);
            // trim before split keeps leading or trailing spaces from yielding an empty url, e.g.
            // " a  b " gives [a, b]; the url extra must be present in render mode.
            for (String one : url.trim().split("\\s+")) {
                FrameLayout place = new FrameLayout(this);
                place.setId(View.generateViewId());
                content.addView(place);
                // commitNow adds each fragment synchronously, so all of them are registered with
                // the fragment manager before onCreate returns.
                getSupportFragmentManager().beginTransaction().add(place.getId(), ExampleAppFragment.of(one)).commitNow();
            }
            return;
        }
        print("openApp " + url);
        AlibcTriverSDK.openApp(this, Uri.parse(url), new Bundle());
    }

    /**
     * Sends call ({"name": ..., "params": {...}}) as the worker script's message to native; returns the callback id
     * under which the answer comes back to the worker.
     */
    public String send(V8Worker worker, JSONObject call) {
        JSONObject params = call.getJSONObject("params");
        JSONObject message = new JSONObject();
        message.put("handlerName", call.getString("name"));
        // A call without params still sends an empty data object, never null.
        message.put("data", params == null ? new JSONObject() : params);
        message.put("callbackId", "example_" + nextCallbackId.incrementAndGet());
        worker.onMessageFromJs(message.toJSONString());
        return message.getString("callbackId");
    }

    /** The answer to callbackId among the messages the worker script was given ({responseId, responseData}), or null. */
    public JSONObject answer(V8Worker worker, String callbackId) {
        for (String script : worker.m().getScripts()) {
            int start = script.indexOf('(');
            // A match needs the exact quoted responseId pair and a script of the form f(...),
            // where start > 0 excludes a missing or leading parenthesis; the text between the
            // first '(' and the final ')' is parsed, e.g.
            // f({"responseId":"example_3","responseData":{"a":1}}) yields {"a":1}.
            if (script.contains("\"responseId\":\"" + callbackId + "\"") && start > 0 && script.endsWith(")")) {
                return JSON.parseObject(script.substring(start + 1, script.length() - 1)).getJSONObject("responseData");
            }
        }
        return null;
    }
}
