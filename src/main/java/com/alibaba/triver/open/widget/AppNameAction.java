/*
 * Builds the single-line app-name label shown in the title bar and lets the title view update its
 * text and colour. The label is created lazily on the first getView call and cached, so setStyle
 * and setName do nothing until then. attatchPage stores the page that the click handler uses to
 * raise a global "titleClick" event and scroll the page to the top.
 */
package com.alibaba.triver.open.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.triver.kit.api.Page;
import com.alibaba.triver.kit.api.widget.Action;
import com.alibaba.triver.kit.api.widget.action.IAppNameAction;

public class AppNameAction extends Action implements IAppNameAction {

    private Page page;
    private TextView nameView;

    @Override
    public View getView(final Context context) {
        if(nameView == null){
            nameView = new TextView(context);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
                , ViewGroup.LayoutParams.WRAP_CONTENT);

            nameView.setLayoutParams(layoutParams);
            nameView.setLines(1);
            nameView.setMaxLines(1);
            // The length filter also applies to setText, so a name such as "abcdefgh" is cut to
            // "abcdef" before ellipsizing is considered.
            nameView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
            nameView.setEllipsize(TextUtils.TruncateAt.END);
            nameView.setTextColor(context.getResources().getColor(android.R.color.white));
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18f);
            nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each step checks the page on its own, so a page without an app still scrolls
                    // to the top.
                    if (page != null && page.getApp() != null) {
                        page.getApp().sendGlobalEvent("titleClick", null);
                    }
                    if (page != null) {
                        page.scrollToTop();
                    }
                }
            });
        }

        return nameView;
    }

    @Override
    public void attatchPage(Page page) {
        super.attatchPage(page);
        this.page = page;
    }

    @Override
    public long getTitleColor(){
        // Returns the colour the label currently draws with, widened to long; it reflects the last
        // setStyle call.
        return nameView.getCurrentTextColor();
    }

    @Override
    public void resetWith(boolean enableScroll) {

    }

    @Override
    public void setStyle(String style) {
        // When isDark reports the style as dark the text turns black, otherwise white; there is no
        // other colour choice.
        if (nameView != null) {
            nameView.setTextColor( isDark(style) ? Color.BLACK : Color.WHITE);
        }
    }

    @Override
    public void setName(String name) {
        if(nameView != null){
            nameView.setText(name);
        }
    }

    @Override
    public void setAppNameVisible(int visible) {

    }
}
