/*
 * Provides the title bar's back button as a rounded container with an arrow icon inside. getView
 * builds the container and icon once and caches them. setStyle and setOnBackClickListener change
 * those cached views, so both only take effect after getView has run.
 */
package com.alibaba.triver.open.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.alibctriver.R;
import com.alibaba.triver.kit.api.utils.CommonUtils;
import com.alibaba.triver.kit.api.widget.Action;
import com.alibaba.triver.kit.api.widget.action.IBackableAction;

public class BackAction extends Action implements IBackableAction {
    private ImageView backIcon;
    private FrameLayout container;

    /**
     * Returns one cached container holding a centred back icon; later calls reuse it and ignore
     * the new context.
     */
    @Override
    public View getView(Context context) {
        if(container == null){
            container = new FrameLayout(context);
            // The container is a 27dp square with a 9dp left margin, and the 20x17dp icon sits
            // centred inside it.
            int containerSize = CommonUtils.dip2px(context, 27);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(containerSize, containerSize);
            layoutParams.setMargins(CommonUtils.dip2px(context, 9), 0, 0, 0);
            container.setLayoutParams(layoutParams);
            container.setBackgroundResource(R.drawable.triver_round_border_back);
            int width = CommonUtils.dip2px(context, 20f);
            int height = CommonUtils.dip2px(context, 17f);
            backIcon = new ImageView(context);
            backIcon.setContentDescription("返回");
            FrameLayout.LayoutParams backIconLayoutParams = new FrameLayout.LayoutParams(width, height);
            backIconLayoutParams.gravity = Gravity.CENTER;
            container.addView(backIcon, backIconLayoutParams);
            backIcon.setImageResource(R.drawable.triver_miniapp_bar_return_light);
        }

        return container;
    }

    @Override
    public void setStyle(String style) {
        // Dark and light styles switch the container border and the arrow image together, so the
        // two always match.
        if (backIcon != null) {
            container.setBackgroundResource(isDark(style) ? R.drawable.triver_round_border_back_dark : R.drawable.triver_round_border_back);
            backIcon.setImageResource(isDark(style) ? R.drawable.triver_miniapp_bar_return_dark : R.drawable.triver_miniapp_bar_return_light);
        }
    }

    @Override
    public void setOnBackClickListener(View.OnClickListener onBackClickListener) {
        // A listener passed before getView is dropped, because the icon does not exist yet.
        if (backIcon != null) {
            backIcon.setOnClickListener(onBackClickListener);
        }
    }
}
