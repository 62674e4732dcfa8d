/*
 * Default binder that shows each String item as row text. It marks selection by enlarging the text
 * and changing its color.
 */
package com.alibaba.triver.basic.picker.library.text;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.alibaba.triver.basic.api.R;
import com.alibaba.triver.basic.picker.library.ItemBinder;

public class StringItemBinder implements ItemBinder<String> {
    @Override
    public int getLayoutId() {
        return R.layout.my_scroll_picker_item_layout;
    }

    @Override
    public void bindItem(@NonNull View itemView, @Nullable String item) {
        TextView textView = (TextView) itemView.findViewById(R.id.tv_content);
        textView.setText(item);
        // A null item leaves the tag null, so listeners can tell padding rows apart.
        itemView.setTag(item);
        // The size is reset on every bind because setItemSelected shrinks it on views that may be
        // recycled. setTextSize with one argument uses sp.
        textView.setTextSize(18);
    }

    @Override
    public void setItemSelected(@NonNull View itemView, boolean selected) {
        TextView textView = (TextView) itemView.findViewById(R.id.tv_content);
        // Selected rows use 18 and the others 14, matching the size set in bindItem for selected
        // rows.
        textView.setTextSize(selected ? 18 : 14);
        textView.setTextColor(Color.parseColor(selected ? "#ED5275" : "#000000"));
    }
}
