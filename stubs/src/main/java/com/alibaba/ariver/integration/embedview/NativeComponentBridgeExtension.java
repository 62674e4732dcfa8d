package com.alibaba.ariver.integration.embedview;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeResponse;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingCallback;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingNode;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingParam;
import com.alibaba.ariver.engine.api.embedview.EmbedViewManager;
import com.alibaba.ariver.engine.api.embedview.IEmbedView;
import com.alibaba.ariver.kernel.api.annotation.ActionFilter;
import com.alibaba.ariver.kernel.api.annotation.ThreadType;
import com.alibaba.ariver.kernel.api.extension.bridge.BridgeExtension;
import com.alibaba.ariver.kernel.api.security.Permission;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.fastjson.JSONObject;
import com.uc.webview.export.WebView;
import com.uc.webview.export.extension.EmbedViewConfig;

import java.util.HashMap;
import java.util.Map;

// Stand-in for the mini-app kernel's native-component JSAPIs: NBComponent.render {element, type, props} gives the
// page's embed view of that id its props, the view being made first when the page has none (laid into the page by
// the page's web view, whose client makes it through the page's EmbedViewManager, or made by the manager itself);
// NBComponent.sendMessage {element, actionType, data} hands a message to the view. The view answers the call through
// its bridge callback, when and as it does.
public class NativeComponentBridgeExtension implements BridgeExtension {

    @ActionFilter("NBComponent.render")
    @ThreadType(ExecutorType.UI)
    public void render(@BindingNode(Page.class) Page page, @BindingParam("element") String element,
                       @BindingParam("type") String type, @BindingParam("props") JSONObject props,
                       @BindingCallback BridgeCallback callback) {
        EmbedViewManager manager = manager(page);
        IEmbedView view = manager != null && !TextUtils.isEmpty(element) ? manager.findViewById(element) : null;
        if (view == null && manager != null && !TextUtils.isEmpty(element)) {
            WebView webView = webViewOf(page.getRender() != null ? page.getRender().getView() : null);
            if (webView != null && webView.getUCExtension() != null && webView.getUCExtension().getClient() != null) {
                webView.embed(config(element, type, props));
                view = manager.findViewById(element);
            } else {
                view = manager.createView(element, type);
            }
        }
        if (view == null) {
            callback.sendBridgeResponse(BridgeResponse.INVALID_PARAM);
            return;
        }
        view.onReceivedRender(props != null ? props : new JSONObject(), callback);
    }

    @ActionFilter("NBComponent.sendMessage")
    @ThreadType(ExecutorType.UI)
    public void sendMessage(@BindingNode(Page.class) Page page, @BindingParam("element") String element,
                            @BindingParam("actionType") String actionType, @BindingParam("data") JSONObject data,
                            @BindingCallback BridgeCallback callback) {
        EmbedViewManager manager = manager(page);
        IEmbedView view = manager != null ? manager.findViewById(element) : null;
        if (view == null) {
            callback.sendBridgeResponse(BridgeResponse.INVALID_PARAM);
            return;
        }
        view.onReceivedMessage(actionType, data != null ? data : new JSONObject(), callback);
    }

    @Override
    public void onInitialized() {
    }

    @Override
    public void onFinalized() {
    }

    @Override
    public Permission permit() {
        return null;
    }

    private static EmbedViewManager manager(Page page) {
        return page != null && page.getPageContext() != null ? page.getPageContext().getEmbedViewManager() : null;
    }

    /** The uc web view of a render view: the view itself or one inside it. */
    public static WebView webViewOf(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webViewOf(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The embed tag of the view: its id and type, and its props as attributes (width and height as its size). */
    private static EmbedViewConfig config(String element, String type, JSONObject props) {
        Map<String, String> params = new HashMap<>();
        if (props != null) {
            for (Map.Entry<String, Object> entry : props.entrySet()) {
                params.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        params.put("id", element);
        params.put("type", type);
        EmbedViewConfig config = new EmbedViewConfig();
        config.mEmbedViewID = element.hashCode();
        config.mType = type;
        config.mWidth = props != null ? props.getIntValue("width") : 0;
        config.mHeight = props != null ? props.getIntValue("height") : 0;
        config.mIsCurrentPage = true;
        config.mObjectParam = params;
        return config;
    }
}
