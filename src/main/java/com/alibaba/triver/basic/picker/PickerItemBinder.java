/*
 * Binds PickerItems to rows of the picker item layout, showing their text and recoloring the text
 * on selection. Null items become blank padding rows.
 */
package com.alibaba.triver.basic.picker;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.alibaba.triver.basic.api.R;
import com.alibaba.triver.basic.picker.library.ItemBinder;

public class PickerItemBinder implements ItemBinder<PickerItem> {
    @Override
    public int getLayoutId() {
        return R.layout.my_scroll_picker_item_layout;
    }

    @Override
    public void bindItem(@NonNull View itemView, @Nullable PickerItem pickerItem) {
        TextView textView = (TextView) itemView.findViewById(R.id.tv_content);
        if (pickerItem != null) {
            textView.setText(pickerItem.text);
            // The tag is how PickerFragment's listeners recover the item from the selected view.
            itemView.setTag(pickerItem);
        } else {
            textView.setText("");
            // Clearing the tag matters because views are recycled, and a padding row must not
            // report a stale item.
            itemView.setTag(null);
        }
    }

    @Override
    public void setItemSelected(@NonNull View itemView, boolean selected) {
        TextView textView = (TextView) itemView.findViewById(R.id.tv_content);
        // Only the color changes with selection; the text size is left alone.
        textView.setTextColor(Color.parseColor(selected ? "#589AAA" : "#342434"));
    }
}
