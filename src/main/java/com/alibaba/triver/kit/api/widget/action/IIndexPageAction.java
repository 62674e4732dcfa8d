/*
 * Implementer reports whether an index badge exists, scales it and resets it.
 */
package com.alibaba.triver.kit.api.widget.action;

public interface IIndexPageAction {

    boolean hasIndexBadge();

    void scaleIndexBadge();

    void resetIndexBadge();
}
