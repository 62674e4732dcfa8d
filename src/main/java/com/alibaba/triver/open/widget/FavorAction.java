/*
 * A text button whose label and selected state follow the favourite flag. The flag is kept even
 * before the view exists and is applied when getView first builds it. setOnClickListener and
 * setStyle act only once the view exists.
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
import com.alibaba.triver.kit.api.widget.action.IFavorAction;

/**
 * The favour button (registerFavorEvent/changeFavorStatus): shows whether the app is a favourite.
 */
public class FavorAction extends Action implements IFavorAction {
    private TextView favorView;
    private boolean favor;

    @Override
    public View getView(Context context) {
        // The view is built once and reused on later calls, whatever context is passed.
        if (favorView == null) {
            favorView = new TextView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            favorView.setLayoutParams(params);
            favorView.setPadding(CommonUtils.dip2px(context, 8), 0, CommonUtils.dip2px(context, 8), 0);
            favorView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f);
            favorView.setTextColor(Color.WHITE);
            // Applies any status that was set before the view existed.
            switchFavorStatus(favor);
        }
        return favorView;
    }

    @Override
    public void switchFavorStatus(boolean isFavor) {
        favor = isFavor;
        if (favorView != null) {
            // The text switches between the favourited label and the plain one.
            favorView.setText(isFavor ? "已收藏" : "收藏");
            favorView.setSelected(isFavor);
        }
    }

    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {
        // Calls made before getView are dropped, not stored.
        if (favorView != null) {
            favorView.setOnClickListener(onClickListener);
        }
    }

    @Override
    public void setStyle(String style) {
        if (favorView != null) {
            // The dark style gives black text; any other style gives white.
            favorView.setTextColor(isDark(style) ? Color.BLACK : Color.WHITE);
        }
    }
}
