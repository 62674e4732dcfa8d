/*
 * Empty marker interface; it declares no methods for implementers.
 */
package com.alibaba.triver.kit.api.widget.action;

public interface IHomeAction {
}
