/*
 * Marks an implementer that can be hidden and shown again.
 */
package com.alibaba.triver.kit.api.widget.action;

public interface IHideableAction {
    void hide();

    void show();
}
