/*
 * Provides a title-bar image button whose picture comes either from a URL loaded through the image
 * proxy or from a drawable supplied directly. getView creates and caches the image view. The two
 * load methods then make it visible and attach the click listener, and they do nothing if getView
 * has not run yet.
 */
package com.alibaba.triver.open.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.triver.kit.api.proxy.IImageProxy;
import com.alibaba.triver.kit.api.utils.CommonUtils;
import com.alibaba.triver.kit.api.widget.Action;

public class ImageAction extends Action{
    private ImageView imageView;
    @Override
    public View getView(Context context) {
        if(imageView == null){
            imageView = new ImageView(context);
            // The view is 45x48dp, and its 11dp horizontal and 12.5dp vertical padding leave a
            // 23x23dp area for the image.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(CommonUtils.dip2px(context, 45),
                    CommonUtils.dip2px(context, 48));
            imageView.setLayoutParams(params);
            imageView.setPadding(CommonUtils.dip2px(context, 11), CommonUtils.dip2px(context, 12.5f), CommonUtils.dip2px(
                    context, 11), CommonUtils.dip2px(context, 12.5f));
        }
        return imageView;
    }

    public void loadImageUrl(String url, View.OnClickListener listener) {
        // An empty or null URL is ignored completely, so neither the visibility nor the listener
        // changes.
        if(imageView != null && !TextUtils.isEmpty(url)) {
            imageView.setVisibility(View.VISIBLE);
            RVProxy.get(IImageProxy.class).setImageUrl(imageView, url, null);
            imageView.setOnClickListener(listener);
        }
    }

    public void loadImageDrawable(Drawable drawable, View.OnClickListener listener) {
        // Unlike the URL variant, a null drawable is still applied and clears the image.
        if(imageView != null) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageDrawable(drawable);
            imageView.setOnClickListener(listener);
        }
    }
}
