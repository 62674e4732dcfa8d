/*
 * Hosts one mini-app inside a fragment. of() stores the url argument, onCreateView supplies an
 * empty FrameLayout, and onActivityCreated asks TriverSDK.renderApp to render the app, adding the
 * returned content view into that layout on success. The callback's outcome lands in the volatile
 * result field, which another thread polls. Once rendered, send reads the page's bridge token out
 * of the scripts the web view was given and delivers a call as a console message to its chrome
 * client. answer then finds the reply among later scripts by client id.
 */
package com.alibaba.alibctriver.example;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.open.TriverRenderCallback;
import com.alibaba.triver.open.TriverSDK;
import com.alibaba.triver.open.container.OpenEmbedViewHolder;
import com.uc.webview.export.WebView;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A host fragment that shows the mini-app of its "url" argument in its own view through TriverSDK.renderApp, and
 * prints what the callback gets; JSAPI calls reach the shown page the way its page script sends them.
 */
public class ExampleAppFragment extends Fragment {
    /** The callback's answer: "onSuccess" or "onFailure ...", null while none came. */
    volatile String result;
    private static final String MESSAGE = "h5container.message: ";
    /**
     * Static, so client ids are unique across all fragments in the process, e.g. two fragments
     * never both send example_1.
     */
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private FrameLayout container;

    static ExampleAppFragment of(String url) {
        ExampleAppFragment fragment = new ExampleAppFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    FrameLayout getContainer() {
        return container;
    }

    /** The page's web view in the container, or null. */
    WebView webView() {
        // Expects the tree container, then the content view, then the web view as that view's
        // first child; any other shape, or nothing added yet, gives null.
        View content = container.getChildCount() > 0 ? container.getChildAt(0) : null;
        View page = content instanceof ViewGroup && ((ViewGroup) content).getChildCount() > 0 ? ((ViewGroup) content).getChildAt(0) : null;
        return page instanceof WebView ? (WebView) page : null;
    }

    /**
     * Sends call ({"name": ..., "params": {...}}) as the page's script does: a console message of the page that starts
     * with the bridge token its injected bridge script holds. Returns the client id the answer comes back under.
     */
    String send(JSONObject call) {
        // Precondition: the page has been rendered, so webView() is non-null here.
        WebView webView = webView();
        String token = null;
        for (String script : webView.getScripts()) {
            int at = script.indexOf(MESSAGE);
            // The token is the text between the last "console.log('" before the marker and the
            // marker itself, e.g. console.log('T1h5container.message: ... gives T1; a marker at
            // index 0 is skipped, the last matching script wins, and with no match the token stays
            // null.
            if (at > 0) {
                token = script.substring(script.lastIndexOf("console.log('", at) + "console.log('".length(), at);
            }
        }
        JSONObject message = new JSONObject();
        message.put("clientId", "example_" + NEXT_ID.incrementAndGet());
        message.put("func", call.getString("name"));
        message.put("param", call.getJSONObject("params") == null ? new JSONObject() : call.getJSONObject("params"));
        webView.getWebChromeClient().onConsoleMessage(new ConsoleMessage(token + MESSAGE + message.toJSONString(),
                webView.getUrl(), 0, ConsoleMessage.MessageLevel.LOG));
        return message.getString("clientId");
    }

    /** The answer to clientId among the scripts the page was given (AlipayJSBridge._invokeJS(...)), or null. */
    JSONObject answer(String clientId) {
        for (String script : webView().getScripts()) {
            int start = script.indexOf("_invokeJS(");
            if (start > 0 && script.contains(clientId)) {
                // The _invokeJS argument up to the last ")}" is wrapped in brackets and parsed as
                // a JSON array so a quoted string argument is unescaped; its first element is
                // itself JSON text holding clientId and param.
                String text = JSON.parseArray("[" + script.substring(start + "_invokeJS(".length(), script.lastIndexOf(")}")) + "]").getString(0);
                JSONObject answer = JSON.parseObject(text);
                // contains() alone also matches a longer id, e.g. example_1 inside example_12, so
                // the parsed clientId is compared exactly.
                if (clientId.equals(answer.getString("clientId"))) {
                    return answer.getJSONObject("param");
                }
            }
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        container = new FrameLayout(getActivity());
        return container;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final String url = getArguments().getString("url");
        ExampleActivity.print("renderApp " + url);
        TriverSDK.renderApp(getActivity(), Uri.parse(url), new Bundle(), new TriverRenderCallback() {
            @Override
            public void onSuccess(OpenEmbedViewHolder holder) {
                ExampleActivity.print("renderApp " + url + " -> onSuccess");
                // The view is added before result is written, so a poller that sees onSuccess
                // through the volatile field also finds the page in the container.
                container.addView(holder.getContentView());
                result = "onSuccess";
            }

            @Override
            public void onFailure(String errCode, String errContent) {
                ExampleActivity.print("renderApp " + url + " -> onFailure " + errCode + " " + errContent);
                result = "onFailure " + errCode;
            }

            @Override
            public void onRefresh() {
                ExampleActivity.print("renderApp " + url + " -> onRefresh");
            }

            @Override
            public int getWidth() {
                // The render area is the full screen width and half its height, e.g. a 1080x1920
                // display gives 1080x960.
                return getResources().getDisplayMetrics().widthPixels;
            }

            @Override
            public int getHeight() {
                return getResources().getDisplayMetrics().heightPixels / 2;
            }
        });
    }
}
