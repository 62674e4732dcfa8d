/*
 * Contract for a title view that holds Action items in left, right, center and bottom groups, each
 * with clear and add methods. It also offers lookup by class, removal, and setters for title,
 * logo, background and style, plus animated show and hide.
 */
package com.alibaba.triver.kit.api.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.alibaba.triver.kit.api.Page;
import com.alibaba.triver.kit.api.model.NavigatorBarAnimType;

import java.util.List;

/**
 * ClassName: ITitleView
 */

public interface ITitleView {

    int LEFT = 0;
    int RIGHT = 1;
    int CENTER = 2;

    View getContentView();

    Drawable getContentBgDrawable();

    void clearLeftActions();

    void addLeftAction(Action action);

    void clearRightActions();

    void addRightAction(Action action);

    void clearBottomAction();

    void addBottomAction(Action action);

    void clearCenterActions();

    /**
     * Only center actions take a position. LEFT, RIGHT and CENTER here share the values 0, 1 and 2
     * with Action's constants.
     */
    void addCenterAction(Action action, int location);

    void removeAction(Action action);

    <T> T getAction(Class<T> classType);

    List<Action> getActions();

    void setTitle(String title);

    void setLogo(String url);

    void setTitleBarBgDrawable(Drawable drawable);

    void setTitleBarBgColor(int bgColor);

    Context getContext();

    void setStyle(String style);

    void showTitleBar(NavigatorBarAnimType animType);
    void hideTitleBar(NavigatorBarAnimType animType);

    void attachPage(Page page);

}
