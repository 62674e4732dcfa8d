package com.alibaba.triver.kit.api.widget.action;

/**
 * ClassName: ITextAction
 * 标识是是文本类型的Action
 */
public interface ITextAction {
}
