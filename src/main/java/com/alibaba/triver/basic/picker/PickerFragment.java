/*
 * Shows a dialog with a title, confirm and cancel buttons, and one or two scrolling picker columns
 * built from string arrays. Callers set the values, start indices, texts and listeners through the
 * setters before the view is created. onViewCreated then reads those fields once to fill the views
 * and build the columns. Each column turns its array into PickerItems and wraps them in a
 * ScrollPickerAdapter with two padding rows and five visible rows. Selected rows are reported
 * through OnSelectListener, while confirm and cancel both report through OnConfirmListener and
 * then dismiss the dialog.
 */
package com.alibaba.triver.basic.picker;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.triver.basic.api.R;
import com.alibaba.triver.basic.picker.library.adapter.ScrollPickerAdapter;
import com.alibaba.triver.basic.picker.library.view.ScrollPickerView;

import java.util.ArrayList;
import java.util.List;

public class PickerFragment extends DialogFragment {

    private View rootView;
    /**
     * Defaults to one column. When false, firstValues and secondValues are shown side by side.
     */
    private boolean singleColumn = true;

    /**
     * Source strings for each column. A null or empty array gives a column that holds only the
     * adapter's padding rows.
     */
    private String firstValues[];
    private String secondValues[];
    /**
     * Start positions in the value arrays, used as scroll targets. They are not range-checked
     * here.
     */
    private int firstIndex;
    private int secondIndex;
    /**
     * The texts are read only in onViewCreated, so setting them after the view exists does not
     * change what is shown.
     */
    private String title;
    private String confirmText;
    private String cancelText;

    private TextView titleView;
    private TextView confirmView;
    private TextView cancelView;
    private LinearLayout container;
    private OnSelectListener selectListener;
    private OnConfirmListener confirmListener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.view_picker_layout, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = (TextView) rootView.findViewById(R.id.picker_title);
        confirmView = (TextView) rootView.findViewById(R.id.picker_confirm);
        cancelView = (TextView) rootView.findViewById(R.id.picker_cancel);
        container = (LinearLayout) rootView.findViewById(R.id.picker_container);

        // The setters only store values and never touch the views, so these fields must already be
        // set when the view is created.
        titleView.setText(title);
        confirmView.setText(confirmText);
        cancelView.setText(cancelText);

        // Confirm passes true and cancel passes false. Both handlers dismiss the dialog even when
        // no listener is set.
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (confirmListener != null) {
                    confirmListener.onConfirm(true);
                }
                PickerFragment.this.dismiss();
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (confirmListener != null) {
                    confirmListener.onConfirm(false);
                }
                PickerFragment.this.dismiss();
            }
        });
        // Must run after container is looked up, because buildPickers adds its columns to it.
        buildPickers();
    }

    /**
     * Creates one or two ScrollPickerView columns, each with its own adapter and PickerItemBinder,
     * and adds them to container in order. Each call adds new views rather than replacing old
     * ones.
     */
    public void buildPickers() {
        if (singleColumn) {
            List<PickerItem> firstList = createItems(firstValues);
            ScrollPickerView scrollPickerView = new ScrollPickerView(getActivity());
            scrollPickerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            scrollPickerView.setAdapter(new ScrollPickerAdapter.Builder(getActivity())
                    .setItems(firstList)
                    .setPaddingCount(2)
                    .setVisibleCount(5)
                    .setSelectedColor("#ED5275")
                    .setItemBinder(new PickerItemBinder())
                    .setOnItemSelectedListener(new ScrollPickerAdapter.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(View view) {
                            PickerItem item = (PickerItem) view.getTag();
                            // Padding rows carry a null tag from PickerItemBinder, so they are not
                            // reported. item.index is the position in firstValues, not in the
                            // padded adapter list.
                            if (selectListener != null && item != null) {
                                selectListener.onSelect(true, item.text, item.index);
                            }
                        }
                    }).build());
            container.addView(scrollPickerView);
            // The adapter list starts with two null rows, so value firstIndex sits at adapter
            // position firstIndex + 2. Putting position firstIndex at the top therefore leaves
            // that value two rows down. For example, firstIndex 3 puts position 3 at the top and
            // the value at position 5 in the third of five rows.
            scrollPickerView.scrollToPosition(firstIndex);
            ((LinearLayoutManager)scrollPickerView.getLayoutManager()).scrollToPositionWithOffset(firstIndex, 0);
        } else {
            //双列选择
            List<PickerItem> firstList = createItems(firstValues);
            // Two-column mode builds the same kind of adapter once per array. The first column
            // reports isFirst true and the second reports false.
            ScrollPickerView firstView = new ScrollPickerView(getActivity());
            firstView.setLayoutManager(new LinearLayoutManager(getActivity()));
            firstView.setAdapter(new ScrollPickerAdapter.Builder(getActivity())
                    .setItems(firstList)
                    .setPaddingCount(2)
                    .setVisibleCount(5)
                    .setSelectedColor("#ED5275")
                    .setItemBinder(new PickerItemBinder())
                    .setOnItemSelectedListener(new ScrollPickerAdapter.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(View view) {
                            PickerItem item = (PickerItem) view.getTag();
                            if (selectListener != null) {
                                selectListener.onSelect(true, item.text, item.index);
                            }
                        }
                    }).build());
            // Each column gets a 16-pixel margin on its inner side to separate the two. setMargins
            // takes pixels, not dp.
            LinearLayout.LayoutParams firstParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            firstParams.setMargins(0, 0, 16, 0);
            firstView.setLayoutParams(firstParams);
            container.addView(firstView);
            ((LinearLayoutManager)firstView.getLayoutManager()).scrollToPositionWithOffset(firstIndex, 0);

            List<PickerItem> secondList = createItems(secondValues);
            ScrollPickerView secondView = new ScrollPickerView(getActivity());
            secondView.setLayoutManager(new LinearLayoutManager(getActivity()));
            secondView.setAdapter(new ScrollPickerAdapter.Builder(getActivity())
                    .setItems(secondList)
                    .setPaddingCount(2)
                    .setVisibleCount(5)
                    .setSelectedColor("#ED5275")
                    .setItemBinder(new PickerItemBinder())
                    .setOnItemSelectedListener(new ScrollPickerAdapter.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(View view) {
                            PickerItem item = (PickerItem) view.getTag();
                            if (selectListener != null) {
                                // false tells OnSelectListener that the second column changed.
                                selectListener.onSelect(false, item.text, item.index);
                            }
                        }
                    }).build());
            LinearLayout.LayoutParams secondParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            secondParams.setMargins(16, 0, 0, 0);
            secondView.setLayoutParams(secondParams);
            container.addView(secondView);
            ((LinearLayoutManager)secondView.getLayoutManager()).scrollToPositionWithOffset(secondIndex, 0);
        }
    }

    /**
     * Builds PickerItems whose index is the position in values, so listeners get source indices
     * rather than padded positions. For example, {"a","b"} gives (0,"a") and (1,"b"). Null or
     * empty input gives an empty list, which the adapter still pads.
     */
    private List<PickerItem> createItems(String[] values) {
        if (values == null || values.length == 0) {
            return new ArrayList<PickerItem>();
        } else {
            List<PickerItem> pickerItems = new ArrayList<PickerItem>(values.length);
            int i = 0;
            for (String text : values) {
                PickerItem item = new PickerItem();
                item.index = i;
                item.text = text;
                i++;
                pickerItems.add(item);
            }
            return pickerItems;
        }
    }

    /**
     * Like the other setters, this only stores the value and must be called before the view is
     * created.
     */
    public void setSingleColumn(boolean singleColumn) {
        this.singleColumn = singleColumn;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    public void setFirstValues(String[] firstValues) {
        this.firstValues = firstValues;
    }

    public void setSecondValues(String[] secondValues) {
        this.secondValues = secondValues;
    }

    public void setFirstIndex(int firstIndex) {
        this.firstIndex = firstIndex;
    }

    public void setSecondIndex(int secondIndex) {
        this.secondIndex = secondIndex;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.selectListener = listener;
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.confirmListener = listener;
    }

    /**
     * isFirst is true for the first column, and index is the position in that column's value
     * array.
     */
    public interface OnSelectListener {
        void onSelect(boolean isFirst, String value, int index);
    }

    /**
     * isConfirm is true for the confirm button and false for cancel.
     */
    public interface OnConfirmListener {
        void onConfirm(boolean isConfirm);
    }
}
