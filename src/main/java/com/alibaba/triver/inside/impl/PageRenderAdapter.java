/*
 * Adapts one Page to the console interface c. Events are sent to the page's render through
 * EngineUtils, the view comes from that same render, and teardown destroys the whole page rather
 * than only its render.
 */
package com.alibaba.triver.inside.impl;

import android.view.View;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.console.a.c;
import com.alibaba.ariver.engine.api.EngineUtils;
import com.alibaba.fastjson.JSONObject;

public class PageRenderAdapter implements c {

    private Page page;

    public PageRenderAdapter(Page page) {
        this.page = page;
    }

    @Override
    public void a(String eventName, JSONObject jsonObject) {
        EngineUtils.sendToRender(page.getRender(), eventName, jsonObject, null);
    }

    @Override
    public View a() {
        return page.getRender().getView();
    }

    @Override
    public void b() {
        page.destroy();
    }
}
