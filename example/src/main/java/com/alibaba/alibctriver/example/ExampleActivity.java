package com.alibaba.alibctriver.example;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.alibaba.alibctriver.AlibcTriverSDK;
import com.alibaba.ariver.engine.api.bridge.model.SendToNativeCallback;
import com.alibaba.ariver.engine.common.bridge.DefaultNativeBridge;
import com.alibaba.ariver.kernel.api.node.Node;
import com.alibaba.fastjson.JSONObject;

/**
 * The host screen: opens the mini-app of the "url" extra, and sends JSAPI calls into an opened app's bridge the way
 * its worker script would, printing each response.
 */
public class ExampleActivity extends Activity {

    static void print(String line) {
        System.out.println("[example] " + line);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");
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
