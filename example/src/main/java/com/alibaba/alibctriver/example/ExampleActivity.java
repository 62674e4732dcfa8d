package com.alibaba.alibctriver.example;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.alibaba.alibctriver.AlibcTriverSDK;
import com.alibaba.ariver.engine.api.bridge.model.SendToNativeCallback;
import com.alibaba.ariver.engine.common.bridge.DefaultNativeBridge;
import com.alibaba.ariver.kernel.api.node.Node;
import com.alibaba.fastjson.JSONObject;

/**
 * The host screen: opens the mini-app of the "url" extra (with the "render" extra, shows each app of the url extra in
 * its own ExampleAppFragment instead), and sends JSAPI calls into an opened app's bridge the way
 * its worker script would, printing each response.
 */
public class ExampleActivity extends FragmentActivity {

    static void print(String line) {
        System.out.println("[example] " + line);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        if (getIntent().getBooleanExtra("render", false)) {
            // each app (the urls, space-separated) in its own fragment
            LinearLayout content = new LinearLayout(this);
            content.setOrientation(LinearLayout.VERTICAL);
            setContentView(content);
            for (String one : url.trim().split("\\s+")) {
                FrameLayout place = new FrameLayout(this);
                place.setId(View.generateViewId());
                content.addView(place);
                getSupportFragmentManager().beginTransaction().add(place.getId(), ExampleAppFragment.of(one)).commitNow();
            }
            return;
        }
        print("openApp " + url);
        AlibcTriverSDK.openApp(this, Uri.parse(url), new Bundle());
    }

    /** Sends call ({"name": ..., "params": {...}}) to node's bridge; the response is printed and handed to done. */
    public void send(Node node, JSONObject call, final SendToNativeCallback done) {
        final String name = call.getString("name");
        JSONObject params = call.getJSONObject("params");
        final String sent = params == null ? "{}" : params.toJSONString();
        DefaultNativeBridge.call(node, name, params == null ? new JSONObject() : params, new SendToNativeCallback() {
            @Override
            public void onCallback(JSONObject response, boolean keep) {
                print("call " + name + " " + sent + " -> " + (response == null ? null : response.toJSONString()));
                done.onCallback(response, keep);
            }
        });
    }
}
