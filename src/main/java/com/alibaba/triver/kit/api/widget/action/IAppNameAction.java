package com.alibaba.triver.kit.api.widget.action;

/**
 * ClassName: IAppNameAction
 */
public interface IAppNameAction extends ITextAction {

    /**
     * 设置IconTitle 显示隐藏
     *
     * @param hidden 是否隐藏
     */
    void setAppNameVisible(int hidden);

    /**
     * 设置标题信息
     *
     * @param text 文字内容
     */
    void setName(String text);

    /**
     * 动态设置action 和标题信息的位置关系
     */
    void resetWith(boolean next);

    /**
     * @return 获取标题颜色
     */
    long getTitleColor();
}
