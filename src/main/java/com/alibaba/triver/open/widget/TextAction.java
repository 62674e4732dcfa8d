/*
 * Builds a title-bar TextView the first time it is asked for, with a fixed text and click
 * listener, and recolours it for the bar's style once it exists.
 */
package com.alibaba.triver.open.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.triver.kit.api.utils.CommonUtils;
import com.alibaba.triver.kit.api.widget.Action;
import com.alibaba.triver.kit.api.widget.action.ITextAction;

/**
 * A text button of the title bar (setLeftItem/setRightItem with a text, addMenu).
 */
public class TextAction extends Action implements ITextAction {
    /**
     * Text and listener are fixed at construction, and the view built in getView always shows and
     * uses these two.
     */
    private final String text;
    private final View.OnClickListener listener;
    /**
     * Null until the first getView. Later calls return this same view, so it keeps the context of
     * the first call.
     */
    private TextView textView;

    public TextAction(String text, View.OnClickListener listener) {
        this.text = text;
        this.listener = listener;
    }

    @Override
    public View getView(Context context) {
        // Created only once: 8 dp of padding on each side, converted to pixels, 15 dp text and
        // white by default.
        if (textView == null) {
            textView = new TextView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(params);
            textView.setPadding(CommonUtils.dip2px(context, 8), 0, CommonUtils.dip2px(context, 8), 0);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
            textView.setTextColor(Color.WHITE);
            textView.setText(text);
            textView.setOnClickListener(listener);
        }
        return textView;
    }

    @Override
    public void setStyle(String style) {
        // Before getView has built the view there is nothing to recolour, and the style is not
        // stored, so it is not applied later. A dark style gives black text, any other gives
        // white.
        if (textView != null) {
            textView.setTextColor(isDark(style) ? Color.BLACK : Color.WHITE);
        }
    }
}
