/*
 * Base class for a title bar item. Subclasses must build its View. The page binding, show, hide,
 * destroy and style hooks do nothing by default.
 */
package com.alibaba.triver.kit.api.widget;

import android.content.Context;
import android.view.View;

import com.alibaba.triver.kit.api.Page;

public abstract class Action {
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int CENTER = 2;
    public static final int BOTTOM = 3;
    public abstract View getView(Context context);

    public void attatchPage(Page page){
    }

    public void onShow(){

    }

    public void onHide(){

    }

    public void onDestroy(){

    }

    public void setStyle(String style) {

    }

    /**
     * Any case of "dark" counts; everything else, null included, is not dark.
     */
    public boolean isDark(String style){
        return "dark".equalsIgnoreCase(style);
    }

    public int location;
}
