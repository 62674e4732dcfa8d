package com.alibaba.triver.kit.api.widget;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.alibaba.triver.kit.api.Page;
import com.alibaba.triver.kit.api.model.NavigatorBarAnimType;

import java.util.Map;

/**
 * ClassName: ITitleBar
 */
public interface ITitleBar {
    /**
     * 绑定对应的容器
     *
     * @param page 容器 {@link com.alibaba.triver.kit.api.Page}
     */
    void attachPage(Page page);

    /**
     * 添加左按钮
     *
     * @param text 按钮文字
     * @param listener 点击事件
     * @return 是否添加成功
     */
    boolean addLeftButton(String text, View.OnClickListener listener);

    /**
     * 添加左icon按钮
     *
     * @param drawable 按钮图标
     * @param listener 点击事件
     * @return 是否添加成功
     */
    boolean addLeftButton(Drawable drawable, View.OnClickListener listener);

    /**
     * 添加左文字
     *
     * @param text 按钮文字
     * @param listener 点击事件
     * @return 是否添加成功
     */
    boolean addLeftText(String text, View.OnClickListener listener);

    /**
     * 添加右按钮
     *
     * @param text 按钮文字
     * @param listener 点击事件
     * @return 是否添加成功
     */
    boolean addRightButton(String text, View.OnClickListener listener);

    /**
     * 添加右按钮
     *
     * @param drawable 按钮图标
     * @param listener 点击事件
     * @return 是否添加成功
     */
    boolean addRightButton(Drawable drawable, View.OnClickListener listener);

    /**
     * 添加右文字
     *
     * @param text 按钮文字
     * @param listener 点击事件
     * @return 是否添加成功
     */
    boolean addRightText(String text, View.OnClickListener listener);

    /**
     * 添加右文字
     *
     * @param text   按钮文字
     * @param config 样式配置
     * @return 添加是否成功
     */
    boolean addRightText(String text, Map<String, Object> config);

    /**
     * 异步接口，通过url更新背景
     *
     * @param bgUrl 背景图片url
     */
    void setTitleBarBgDrawable(String bgUrl);

    /**
     * 设置titleBarbgDrawable
     *
     * @param drawable 图片背景drawable
     */
    void setTitleBarBgDrawable(Drawable drawable);

    /**
     * 更新titleBar背景颜色
     *
     * @param bgColor 纯色背景色
     */
    void setTitleBarBgColor(String bgColor);

    /**
     * 重置背景样式Action
     */
    void resetBackground();

    /**
     * 重置
     */
    void reset();

    /**
     * 获取当前titlebar高度
     *
     * @return 高度值
     */
    int getBarHeight();

    /**
     * 显示隐藏的titlebar
     */
    boolean showTitleBar(NavigatorBarAnimType animType);

    /**
     * 隐藏titlebar
     */
    boolean hideTitleBar(NavigatorBarAnimType animType);

    /**
     * 设置titlebar 样式
     *
     * @param style 样式 dark，light
     * @return 设置是否成功
     */
    boolean setStyle(String style);

    /**
     * 设置applogo
     *
     * @param url logo地址
     * @return 设置是否成功
     */

    boolean setLogo(String url);

    /**
     * 设置applogo
     *
     * @param drawable logo drawable
     * @return 设置是否成功
     */
    boolean setLogo(Drawable drawable);

    /**
     * 设置标题信息
     *
     * @param title 标题
     * @param titleColor 标题颜色
     * @param icon icon
     * @param iconTitle icon标题
     * @return 设置是否成功
     */
    boolean setTitle(String title, String titleColor, String icon, String iconTitle);

    /**
     * 设置标题信息
     *
     * @param title      标题
     * @param titleColor 标题颜色
     * @param drawable   icon图标
     * @param iconTitle  icon标题
     * @return 设置是否成功
     */
    boolean setTitle(String title, String titleColor, Drawable drawable, String iconTitle);

    /**
     * 获取标题颜色
     *
     * @return 标题颜色
     */
    long getTitleColor();

    /**
     * 隐藏更多按钮
     *
     * @return 更多按钮是否成功
     */
    boolean hideShareMenu();

    /**
     * 隐藏回到首页按钮
     *
     * @return 回到首页按钮是否成功
     */
    boolean hideBackHome();

    /**
     * 显示返回按钮
     *
     * @return 操作是否成功
     */
    boolean showBackButton();

    /**
     * 隐藏返回按钮
     *
     * @return 操作是否成功
     */
    boolean hideBackButton();

    /**
     * 返回分割线
     *
     * @return 分割线view
     */
    View getDivider();

    /**
     * 设置透明度
     */
    boolean setTranslucent(boolean translucent);

    /**
     * 设置alpha值
     */
    boolean setAlpha(int alpha);

    /**
     * 设置下边框颜色
     */
    boolean setBorderBottomColor(String borderBottomColor);

    /**
     * 展示返回首页按钮
     */
    boolean showBackToHomepage();

    /**
     * 设置返回按钮属性
     */
    boolean setBackButton(String backButton);

    /**
     * Visibility callbacks; Action has matching onShow and onHide hooks.
     */
    void onShow();

    void onHide();

    /**
     * 当前titlebar是否透明
     */
    boolean isTranslucent();

    /**
     * 获取titlebar view
     */
    View getContentView();

    /**
     * The four clear calls mirror Action's LEFT, RIGHT, CENTER and BOTTOM locations.
     */
    void clearLeftButtons();

    void clearRightButtons();

    void clearCenterButtons();

    void clearBottomButtons();

    /**
     * 重置标题
     *
     * @param page 容器 {@link com.alibaba.triver.kit.api.Page}
     */
    void resetTitle(Page page);

    /**
     * 开启收藏
     */
    public void enableFavor();

    <T> T getAction(Class<T> actionClass);

    /**
     * Takes the Action instance itself, while getAction looks one up by class or interface.
     */
    void removeAction(Action action);

    /**
     * Ends the bar's life; Action declares a matching onDestroy hook.
     */
    void onDestroy();
}
