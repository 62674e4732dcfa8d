/*
 * Feeds a list of items, padded with null rows at both ends, into a RecyclerView and applies
 * selection styling through an ItemBinder. It can only be created through Builder, which copies
 * the items, stores the settings and pads the list in build. Rows are inflated and filled by the
 * binder, which defaults to StringItemBinder. When a row is reported as focused through
 * onFocusChanged, the adapter restyles it, grows it to the largest size seen so far, notifies the
 * selection listener and makes that row clickable.
 */
package com.alibaba.triver.basic.picker.library.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.triver.basic.picker.library.ItemBinder;
import com.alibaba.triver.basic.picker.library.ScrollPickerConfig;
import com.alibaba.triver.basic.picker.library.text.StringItemBinder;

import java.util.ArrayList;
import java.util.List;

public class ScrollPickerAdapter<T> extends RecyclerView.Adapter<ScrollPickerAdapter.ItemViewHolder> implements
        ScrollPickerConfig {
    private Context context;
    private List<T> items;
    /**
     * Unless the Builder sets them, there are three visible rows and zero padding rows.
     */
    private int visibleCount = 3;
    private int paddingCount;
    private int selectedColor;
    private OnItemClickListener clickListener;
    private OnItemSelectedListener selectedListener;
    private ItemBinder itemBinder;
    /**
     * Largest row height and width seen so far. These values only grow and are shared by every
     * row.
     */
    private int maxHeight = 0;
    private int maxWidth = 0;

    private ScrollPickerAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<T>();
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Falls back to StringItemBinder on the first view creation if no binder was set.
        if (itemBinder == null) {
            itemBinder = new StringItemBinder();
        }
        View itemView = LayoutInflater.from(context).inflate(itemBinder.getLayoutId(),
                parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        // Padding positions hold null, so the binder receives null for them.
        itemBinder.bindItem(holder.itemView, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getPaddingCount() {
        return paddingCount;
    }

    @Override
    public int getVisibleCount() {
        return visibleCount;
    }

    @Override
    public int getSelectedColor() {
        return selectedColor;
    }

    @Override
    public void onFocusChanged(final View itemView, final boolean hasFocus) {
        // The row is restyled and resized before the selection listener runs.
        itemBinder.setItemSelected(itemView, hasFocus);
        updateSize(itemView);
        if (hasFocus && selectedListener != null) {
            selectedListener.onItemSelected(itemView);
        }
        // Only a focused row gets a click handler. Losing focus sets it back to null, so other
        // rows do not react to clicks.
        itemView.setOnClickListener(hasFocus ? new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onItemClick(view);
                }
            }
        } : null);
    }

    /**
     * For example, rows measured 40 and then 52 high leave maxHeight at 52, so a later 40-high row
     * gets a minimum height of 52. A row not yet laid out reports 0 and changes nothing.
     */
    private void updateSize(View itemView) {
        int h = itemView.getHeight();
        if (h > this.maxHeight) {
            this.maxHeight = h;
        }
        int w = itemView.getWidth();
        if (w > this.maxWidth) {
            this.maxWidth = w;
        }
        itemView.setMinimumHeight(this.maxHeight);
        itemView.setMinimumWidth(this.maxWidth);
    }

    /**
     * The setters may be called in any order, because the padding counts are read only in build.
     * setItems copies into the adapter's own list.
     */
    public static class Builder<T> {
        private ScrollPickerAdapter adapter;

        public Builder(Context context) {
            adapter = new ScrollPickerAdapter(context);
        }

        public Builder<T> setPaddingCount(int paddingCount) {
            adapter.paddingCount = paddingCount;
            return this;
        }

        public Builder<T> setItems(List<T> items) {
            adapter.items.clear();
            adapter.items.addAll(items);
            return this;
        }

        public Builder<T> setOnItemClickListener(OnItemClickListener itemClickListener) {
            adapter.clickListener = itemClickListener;
            return this;
        }

        public Builder<T> setVisibleCount(int visibleCount) {
            adapter.visibleCount = visibleCount;
            return this;
        }

        public Builder<T> setItemBinder(ItemBinder itemBinder) {
            adapter.itemBinder = itemBinder;
            return this;
        }

        public Builder<T> setSelectedColor(String selectedColor) {
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
            adapter.selectedColor = Color.parseColor(selectedColor);
            return this;
        }

        public Builder<T> setOnItemSelectedListener(OnItemSelectedListener selectedListener) {
            adapter.selectedListener = selectedListener;
            return this;
        }

        /**
         * Pads the list in place each time it runs, so calling build twice adds a second set of
         * null rows.
         */
        public ScrollPickerAdapter build() {
            padItems(adapter.items);
            adapter.notifyDataSetChanged();
            return adapter;
        }

        /**
         * Adds paddingCount nulls at the front and visibleCount - paddingCount - 1 at the end.
         * With padding 2 and visible 5 that is 2 and 2, so 3 items become 7. If the tail count is
         * zero or negative, no tail rows are added.
         */
        private void padItems(List items) {
            int visibleCount = adapter.visibleCount;
            int paddingCount = adapter.paddingCount;
            for (int j = 0; j < adapter.paddingCount; j++) {
                items.add(0, null);
            }
            for (int i = 0; i < visibleCount - paddingCount - 1; i++) {
                items.add(null);
            }
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(View itemView);
    }

    public interface OnItemClickListener {
        void onItemClick(View itemView);
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        private View itemView;

        private ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }
}
