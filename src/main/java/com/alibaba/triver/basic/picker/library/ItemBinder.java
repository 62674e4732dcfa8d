/*
 * Contract for turning one item into a row view: which layout to inflate, how to fill it (possibly
 * with null), and how to show selection.
 */
package com.alibaba.triver.basic.picker.library;

import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

public interface ItemBinder<T> {
    @LayoutRes
    int getLayoutId();

    void bindItem(@NonNull View itemView, @Nullable T item);

    void setItemSelected(@NonNull View itemView, boolean selected);
}
