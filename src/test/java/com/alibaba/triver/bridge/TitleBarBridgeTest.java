package com.alibaba.triver.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.ariver.app.AppNode;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.ui.RVViewFactory;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.app.TriverPageContainer;
import com.alibaba.triver.basic.BridgeTestSupport;
import com.alibaba.triver.content.TriverTitleBar;
import com.alibaba.triver.impl.TriverViewFactory;
import com.alibaba.triver.kit.api.proxy.IPageLoadProxy;
import com.alibaba.triver.open.impl.PageLoadProxyImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TitleBarBridgeTest {

    @Test
    public void setNavigationBarStyleChangesTheShownTitleBar() {
        RVProxy.set(IPageLoadProxy.class, new PageLoadProxyImpl());
        RVProxy.set(RVViewFactory.class, new TriverViewFactory());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppNode app = new AppNode("3000000012345678", 1L, new Bundle(), new Bundle());
        TriverPageContainer container = new TriverPageContainer(activity, app, true);
        activity.setContentView(container.getRootView());
        app.setAppContext(container);
        app.pushPage("https://app.example/index.html#pages/index/index", null, null);
        Page page = app.getActivePage();
        TriverTitleBar titleBar = (TriverTitleBar) page.getPageContext().getTitleBar();

        JSONObject response = BridgeTestSupport.call(page, new TitleBarBridge(), "setNavigationBarStyle",
                BridgeTestSupport.params("title", "Orders", "backgroundColor", "#ff0000"));

        assertEquals(Boolean.TRUE, response.getBoolean("success"));
        assertTrue(shows(titleBar.getContent(), "Orders"));
        assertTrue(hasBackground(titleBar.getContent(), Color.RED));
    }

    private static boolean hasBackground(View view, int color) {
        // the colour's RGB: the title view's alpha is its transparent-title setting
        if (view.getBackground() instanceof ColorDrawable
                && (((ColorDrawable) view.getBackground()).getColor() & 0xffffff) == (color & 0xffffff)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasBackground(((ViewGroup) view).getChildAt(i), color)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
