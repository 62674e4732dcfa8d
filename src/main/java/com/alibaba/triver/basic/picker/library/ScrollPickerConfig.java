/*
 * Padding rows, visible row count, selected color and a focus-change hook for a scrolling picker.
 */
package com.alibaba.triver.basic.picker.library;

import android.view.View;

public interface ScrollPickerConfig {
    int getPaddingCount();

    int getVisibleCount();

    int getSelectedColor();

    /**
     * 处理item选中状态变化时的回调
     */
    void onFocusChanged(View view, boolean hasFocus);
}
