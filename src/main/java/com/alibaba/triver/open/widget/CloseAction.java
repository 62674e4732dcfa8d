/*
 * Provides the title bar's close button as an image view that, by default, finishes the hosting
 * activity when tapped. The view is created on the first getView call and cached.
 * setOnCloseClickListener later replaces that default click behaviour, but only once the view
 * exists.
 */
package com.alibaba.triver.open.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.alibctriver.R;
import com.alibaba.triver.kit.api.Page;
import com.alibaba.triver.kit.api.utils.CommonUtils;
import com.alibaba.triver.kit.api.widget.Action;
import com.alibaba.triver.kit.api.widget.action.ICloseableAction;

public class CloseAction extends Action implements ICloseableAction {
    private ImageView closeView;
    private Page page;

    @Override
    public View getView(final Context context) {
        if(closeView == null){
            closeView = new ImageView(context);
            closeView.setContentDescription("关闭");
            closeView.setImageResource(R.drawable.triver_loading_close);
            // The view is 42x20dp with a 12dp right margin; its 16dp horizontal and 5dp vertical
            // padding shrink the icon and keep the tap area larger than the image.
            LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(CommonUtils.dip2px(context, 42),
                    CommonUtils.dip2px(context, 20));
            closeParams.setMargins(0, 0, CommonUtils.dip2px(context, 12), 0);
            closeView.setPadding(CommonUtils.dip2px(context, 16), CommonUtils.dip2px(context, 5), CommonUtils.dip2px(
                    context, 16), CommonUtils.dip2px(context, 5));
            closeView.setLayoutParams(closeParams);
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only an Activity context can be finished; with any other context the default
                    // click does nothing.
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                }
            });
        }

        return closeView;
    }

    @Override
    public void attatchPage(Page page) {
        this.page = page;
        super.attatchPage(page);
    }

    @Override
    public void setOnCloseClickListener(View.OnClickListener onCloseClickListener) {
        // Replaces the default finish-on-click handler; calling this before getView has no effect.
        if (closeView != null) {
            closeView.setOnClickListener(onCloseClickListener);
        }
    }
}
