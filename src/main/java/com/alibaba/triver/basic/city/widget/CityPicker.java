/*
 * Collects picker options through chained setters. show() then hands the builder itself to a
 * DialogFragment, which rebuilds its list from rows() each time the search text changes. The
 * fragment keeps the cities it lists in step with its adapter, so a tap maps back to a City, and
 * it reports picks and cancels through the builder's callback. The builder holds its activity
 * weakly. The fragment keeps the builder in a plain field that is not saved with its state, so a
 * dialog that the system recreates has no builder and closes itself.
 */
package com.alibaba.triver.basic.city.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.triver.basic.api.R;
import com.alibaba.triver.basic.city.adapter.CityPickCallback;
import com.alibaba.triver.basic.city.model.City;
import com.alibaba.triver.basic.city.model.CustomCity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builder of the full-screen city picker dialog: an optional located (or custom) city row, the
 * hot cities, then the city list, filtered by the search box.
 */
public class CityPicker {
    /**
     * Fragment tag used by show to find and remove an earlier picker before adding a new one.
     */
    private static final String TAG = "CityPicker";

    /**
     * The default hot cities with their area codes, shown when needHotCity is set and as the
     * default list.
     */
    static final List<City> HOT_CITIES = Arrays.asList(
            new City("北京", "北京", "beijing", "110100"),
            new City("上海", "上海", "shanghai", "310100"),
            new City("广州", "广东", "guangzhou", "440100"),
            new City("深圳", "广东", "shenzhen", "440300"),
            new City("杭州", "浙江", "hangzhou", "330100"),
            new City("南京", "江苏", "nanjing", "320100"),
            new City("天津", "天津", "tianjin", "120100"),
            new City("武汉", "湖北", "wuhan", "420100"),
            new City("成都", "四川", "chengdu", "510100"),
            new City("重庆", "重庆", "chongqing", "500100"));

    /**
     * Held weakly, so the builder does not keep a finished activity alive. Once the activity is
     * collected, show does nothing.
     */
    private final WeakReference<FragmentActivity> activityRef;
    private boolean enableAnim;
    /**
     * Listed first, but only when showLocatedCity is also set.
     */
    private CustomCity customCity;
    /**
     * When null, the hot cities are listed even if needHotCity is false.
     */
    private List<City> cityList;
    /**
     * Never null, because setHotCityList swaps null for HOT_CITIES.
     */
    private List<City> hotCities = HOT_CITIES;
    private boolean needHotCity = true;
    /**
     * Also makes show call callback.onLocate when no custom city has been set.
     */
    private boolean showLocatedCity;
    private CityPickCallback callback;

    /**
     * Private, so instances are made only through from().
     */
    private CityPicker(FragmentActivity activity) {
        this.activityRef = new WeakReference<FragmentActivity>(activity);
    }

    public static CityPicker from(FragmentActivity activity) {
        return new CityPicker(activity);
    }

    /** Whether the dialog slides in and out. */
    public CityPicker setEnabled(boolean enableAnim) {
        this.enableAnim = enableAnim;
        return this;
    }

    public CityPicker setCustomCity(CustomCity customCity) {
        this.customCity = customCity;
        return this;
    }

    /** The cities to list; null lists the hot cities. */
    public CityPicker setCityList(List<City> cityList) {
        // Not copied. rows() reads this list again on each filter, so later changes to it show up
        // at the next search edit.
        this.cityList = cityList;
        return this;
    }

    /** The hot cities to list in place of the default ones; null keeps the default ones. */
    public CityPicker setHotCityList(List<City> hotCities) {
        this.hotCities = hotCities != null ? hotCities : HOT_CITIES;
        return this;
    }

    public CityPicker setNeedHotCity(boolean needHotCity) {
        this.needHotCity = needHotCity;
        return this;
    }

    public CityPicker setShowLocatedCity(boolean showLocatedCity) {
        this.showLocatedCity = showLocatedCity;
        return this;
    }

    public CityPicker setCallback(CityPickCallback callback) {
        this.callback = callback;
        return this;
    }

    /** The rows the picker shows, in order, before any search text is applied. */
    List<City> rows() {
        // A fresh list on each call. Nothing is removed, so a city that is both hot and in
        // cityList appears twice.
        List<City> rows = new ArrayList<City>();
        if (showLocatedCity && customCity != null) {
            rows.add(customCity);
        }
        // Example: with the located row on, custom city C and cityList [A, B], needHotCity false
        // gives [C, A, B] and needHotCity true gives [C, all hot cities, A, B]. With cityList
        // null, the hot cities are listed either way.
        if (needHotCity || cityList == null) {
            rows.addAll(hotCities);
        }
        if (cityList != null) {
            rows.addAll(cityList);
        }
        return rows;
    }

    public void show() {
        FragmentActivity activity = activityRef.get();
        // The activity has been collected: nothing is shown and the callback is not called.
        if (activity == null) {
            return;
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment prev = fm.findFragmentByTag(TAG);
        if (prev != null) {
            // Removes an earlier picker under the same tag, so a repeated show does not stack
            // dialogs.
            fm.beginTransaction().remove(prev).commitAllowingStateLoss();
        }
        PickerDialogFragment fragment = new PickerDialogFragment();
        // Set before the add is committed, so that the fragment's onCreate sees the builder and
        // does not dismiss itself.
        fragment.picker = this;
        // Added without a container view, so the fragment appears only as its dialog.
        fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
        // Asks the callback for a location only when a located row was requested but no custom
        // city has been set.
        if (showLocatedCity && customCity == null && callback != null) {
            callback.onLocate();
        }
    }

    public static class PickerDialogFragment extends DialogFragment {
        private CityPicker picker;
        /**
         * Kept in step with the adapter, since filter fills both in one loop. Index i of the list
         * always maps to the City at shown.get(i).
         */
        private final List<City> shown = new ArrayList<City>();
        private ArrayAdapter<String> adapter;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setStyle(STYLE_NORMAL, R.style.TRCityPickerStyle);
            if (picker == null) {
                // recreated by the system without its builder: nothing to show
                dismissAllowingStateLoss();
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = super.onCreateDialog(savedInstanceState);
            Window window = dialog.getWindow();
            // Without the builder, or with enableAnim false, the dialog uses the window animation
            // from its style.
            if (window != null && picker != null && picker.enableAnim) {
                window.setWindowAnimations(R.style.TRDefaultCityPickerAnimation);
            }
            return dialog;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The layout is built in code. The resource ids are set on the search box, the cancel
            // label and the list.
            LinearLayout root = new LinearLayout(getActivity());
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(Color.WHITE);

            LinearLayout bar = new LinearLayout(getActivity());
            bar.setGravity(Gravity.CENTER_VERTICAL);
            EditText search = new EditText(getActivity());
            search.setId(R.id.cp_search_box);
            search.setHint(R.string.tr_cp_search_hint_text);
            search.setSingleLine(true);
            // Width 0 with weight 1 lets the search box take all of the bar that the cancel label
            // does not use.
            bar.addView(search, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            TextView cancel = new TextView(getActivity());
            cancel.setId(R.id.cp_cancel);
            cancel.setText(R.string.tr_cp_cancel);
            // The padding values are in pixels, because setPadding takes pixels.
            cancel.setPadding(24, 0, 24, 0);
            bar.addView(cancel);
            root.addView(bar);

            ListView list = new ListView(getActivity());
            list.setId(R.id.cp_city_recyclerview);
            adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
            list.setAdapter(adapter);
            // Height 0 with weight 1 gives the list all the height left under the bar.
            root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

            // Must come after the adapter is created, because filter clears and fills it. The null
            // keyword gives the list before any search text is typed.
            filter(null);
            search.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Trimmed, so text that is only spaces filters the same as an empty box.
                    filter(s.toString().trim());
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dismiss() does not cancel the dialog, so onCancel below is not called. The
                    // callback is told here instead, exactly once.
                    dismiss();
                    if (picker != null && picker.callback != null) {
                        picker.callback.onCancel();
                    }
                }
            });
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes the filtered rows, which shown mirrors, not the full rows()
                    // list.
                    City city = shown.get(position);
                    dismiss();
                    if (picker != null && picker.callback != null) {
                        // The index passed on is the position in the filtered list. After a search
                        // it can differ from the city's index in rows().
                        picker.callback.onPick(position, city);
                    }
                }
            });
            return root;
        }

        private void filter(String keyword) {
            shown.clear();
            adapter.clear();
            // Without a builder the list is left empty.
            if (picker == null) {
                return;
            }
            // rows() is rebuilt on every search edit, so builder changes made while the dialog is
            // open show up at the next keystroke.
            for (City city : picker.rows()) {
                if (city.matches(keyword)) {
                    shown.add(city);
                    adapter.add(city.getName());
                }
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            if (picker != null && picker.callback != null) {
                picker.callback.onCancel();
            }
        }
    }
}
