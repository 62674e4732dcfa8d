/*
 * Shows a bottom-anchored dialog with one or two scrolling option columns, and reports picks and
 * button presses to listeners. Callers set text, options, start indexes, the column mode and
 * listeners through the setters. onCreateDialog then inflates the layout, binds the title and
 * buttons, and builds a ScrollPickerView for each column from those fields. Each column turns its
 * strings into OptionItem rows that carry their array index. Its selection callback reads that
 * item back from the row tag and tells the select listener which column, text and index were
 * picked.
 */
package com.alibaba.triver.basic.picker.tb;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.triver.basic.api.R;
import com.alibaba.triver.basic.picker.PickerFragment;
import com.alibaba.triver.basic.picker.library.adapter.ScrollPickerAdapter;
import com.alibaba.triver.basic.picker.library.view.ScrollPickerView;

import java.util.ArrayList;
import java.util.List;

public class OptionSelectDialog extends DialogFragment {
    private String title;
    private String subtitle;
    private String buttonText;
    private String[] options;
    private String[] secondOptions;
    /**
     * Start row for the first column. It is read only when the dialog is built, so it must be set
     * before showing.
     */
    private int selectedIndex;
    private int secondSelectedIndex;
    /**
     * Defaults to a single column. When false, secondOptions and secondSelectedIndex fill a second
     * column.
     */
    private boolean singleColumn = true;

    private PickerFragment.OnSelectListener itemSelectListener;
    private PickerFragment.OnConfirmListener buttonListener;

    private LinearLayout container;
    private TextView titleView;
    private TextView confirmButton;
    private ScrollPickerView pickerView;
    private ImageView closeButton;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * All views are built here, once, from the fields, so setter calls made after this point have
     * no visible effect.
     */
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.TbBottomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.view_tb_option_select_dialog);
        container = dialog.findViewById(R.id.triver_tb_option_select_list_container);
        Window dialogWindow = dialog.getWindow();
        // Anchors the window to the bottom at full width and content height. The transparent
        // background leaves the visible shape to the layout itself.
        if (null!=dialogWindow) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setCancelable(true);

        bindViews(dialog);
        setupPickers();
        return dialog;
    }

    /**
     * Title and button text are null-checked, but both click listeners are attached without
     * checks, so the layout must contain the close and confirm views.
     */
    private void bindViews(Dialog dialog) {
        titleView = dialog.findViewById(R.id.triver_tb_option_select_title);
        confirmButton = dialog.findViewById(R.id.triver_tb_option_select_button);
        closeButton = dialog.findViewById(R.id.triver_tb_option_select_close_button);
        if (titleView!=null) {
            titleView.setText(title);
        }
        if (confirmButton!=null) {
            confirmButton.setText(buttonText);
        }
        // Close reports onConfirm(false) and confirm reports onConfirm(true). Each then dismisses
        // the dialog whether or not a listener is set.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null!=buttonListener) {
                    buttonListener.onConfirm(false);
                }
                OptionSelectDialog.this.dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null!=buttonListener) {
                    buttonListener.onConfirm(true);
                }
                OptionSelectDialog.this.dismiss();
            }
        });
    }

    /**
     * In single-column mode the picker goes straight into the outer container. In two-column mode
     * each picker goes into its own frame inside that container. Pickers are created even when no
     * container was found.
     */
    private void setupPickers() {
        if (singleColumn) {
            ScrollPickerView picker1 = createPicker(true, toOptionItems(options), selectedIndex);
            if (null != container) {
                container.addView(picker1);
            }
        } else {
            List<OptionItem> list1 = toOptionItems(options);
            List<OptionItem> list2 = toOptionItems(secondOptions);
            ScrollPickerView picker1 = createPicker(true, list1, selectedIndex);
            ScrollPickerView picker2 = createPicker(false, list2, secondSelectedIndex);
            if (null != container) {
                FrameLayout firstContainer = container.findViewById(R.id.triver_tb_option_select_list_container_1);
                FrameLayout secondContainer = container.findViewById(R.id.triver_tb_option_select_list_container_2);
                firstContainer.addView(picker1);
                secondContainer.addView(picker2);
            }
        }
    }

    /**
     * The first flag is captured by the selection callback so the listener can tell which column
     * fired.
     */
    private ScrollPickerView createPicker(final boolean first, List<OptionItem> items, int selectedIndex) {
        ScrollPickerView view = new ScrollPickerView(getActivity());
        view.setTbPicker(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        view.setLayoutManager(layoutManager);
        ScrollPickerAdapter adapter = new ScrollPickerAdapter.Builder<OptionItem>(getActivity())
                .setItems(items)
                .setPaddingCount(1)
                .setVisibleCount(4)
                .setSelectedColor("#ED5275")
                .setItemBinder(new OptionItemBinder())
                .setOnItemClickListener(new ScrollPickerAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View childView) {

                    }
                })
                .setOnItemSelectedListener(new ScrollPickerAdapter.OnItemSelectedListener() {
                    // Each column builds its own listener, so each remembers its own highlighted
                    // row. It starts null, so the first selection only highlights and has nothing
                    // to reset.
                    View selectedView = null;

                    @Override
                    public void onItemSelected(View childView) {
                        // A repeated callback for the same row skips the recolor, but the select
                        // listener is still notified each time.
                        if (!childView.equals(selectedView)) {
                            if (selectedView != null) {
                                selectedView.setBackgroundColor(Color.parseColor("#EFEFEF"));
                            }
                            selectedView = childView;
                            selectedView.setBackgroundColor(Color.parseColor("#EFD9D0"));
                        }
                        if (null != itemSelectListener) {
                            try {
                                // The tag comes from OptionItemBinder. A row bound with no item
                                // has a null tag, which makes item.text throw; the catch below
                                // absorbs that, so no select event is sent for such a row.
                                OptionItem item = (OptionItem) childView.getTag();
                                itemSelectListener.onSelect(first, item.text, item.index);
                            } catch (Exception e) {
                                e.printStackTrace();

                            }
                        }
                    }
                })
                .build();
        view.setAdapter(adapter);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(lp);
        // Scrolls the list to the preset start index with no offset, after the adapter is
        // attached.
        layoutManager.scrollToPositionWithOffset(selectedIndex, 0);
        return view;
    }

    /**
     * Null or empty input yields an empty list, so a missing second option array gives an empty
     * column instead of a null failure. For example, {"A","B"} becomes items (0,"A") and (1,"B").
     */
    private List<OptionItem> toOptionItems(String[] options) {
        if (options == null || options.length == 0) {
            return new ArrayList<OptionItem>();
        }
        List<OptionItem> list = new ArrayList<OptionItem>(options.length);
        int index = 0;
        for (String s : options) {
            OptionItem item = new OptionItem();
            // The index is the array position, and it is the value onSelect reports back to the
            // caller.
            item.index = index++;
            item.text = s;
            list.add(item);
        }
        return list;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setOptions(String[] options) {
        this.options = options;
    }

    public void setSecondOptions(String[] options) {
        this.secondOptions = options;
    }

    public void setItemSelectListener(PickerFragment.OnSelectListener itemSelectListener) {
        this.itemSelectListener = itemSelectListener;
    }

    public void setButtonListener(PickerFragment.OnConfirmListener buttonListener) {
        this.buttonListener = buttonListener;
    }

    /**
     * Applies to the first column. It is passed to scrollToPositionWithOffset as given, with no
     * range check here.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setSecondSelectedIndex(int secondSelectedIndex) {
        this.secondSelectedIndex = secondSelectedIndex;
    }

    /**
     * Only chooses which branch setupPickers takes, so it must be set before the dialog is
     * created.
     */
    public void setSingleColumn(boolean singleColumn) {
        this.singleColumn = singleColumn;
    }
}
