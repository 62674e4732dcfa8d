/*
 * Fills one picker row with an option and recolors it on selection. bindItem writes the item's
 * text into the row's text view and stores the item as the row's tag. setItemSelected turns that
 * text dark when selected and gray otherwise.
 */
package com.alibaba.triver.basic.picker.tb;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.alibaba.triver.basic.api.R;
import com.alibaba.triver.basic.picker.library.ItemBinder;

public class OptionItemBinder implements ItemBinder<OptionItem> {
    @Override
    public int getLayoutId() {
        return R.layout.view_tb_option_select_item;
    }

    @Override
    public void bindItem(@NonNull View view, @Nullable OptionItem item) {
        TextView content = view.findViewById(R.id.tv_content);
        if (null != item) {
            content.setText(item.text);
            // The dialog's selection callback reads this tag back to report the option's text and
            // index.
            view.setTag(item);
        } else {
            // Clearing both text and tag stops a reused row from showing or reporting an earlier
            // item.
            content.setText("");
            view.setTag(null);
        }
    }

    @Override
    public void setItemSelected(@NonNull View view, boolean isSelected) {
        TextView content = view.findViewById(R.id.tv_content);
        content.setTextColor(Color.parseColor(isSelected ? "#FF111111" : "#FF999999"));
    }
}
