/*
 * Implementer can show and hide a loading indicator.
 */
package com.alibaba.triver.kit.api.widget.action;

public interface ILoadingAction {
    void showLoading();

    void hideLoading();
}
