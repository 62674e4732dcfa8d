/*
 * Lays tabs out side by side in a horizontal LinearLayout. Each tab owns a holder layout that
 * wraps its custom view and takes an equal share of the width. addTab and removeTabAt change the
 * tabs list and the child views together, so a tab's position is the same in both. A click on a
 * holder goes to select, which records the new selection and tells every listener whether the tab
 * was reselected or replaced an earlier one.
 */
package com.alibaba.triver.content;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of equal-width tabs, each a custom view with a tag; tapping a tab selects it and tells the listeners.
 */
public class TriverTabLayout extends LinearLayout {

    /**
     * Called only from select. On a change, a listener hears onTabUnselected for the old tab
     * before onTabSelected for the new one.
     */
    public interface TabSelectedListener {
        void onTabSelected(TriverTab tab);

        void onTabUnselected(TriverTab tab);

        void onTabReselected(TriverTab tab);
    }

    /**
     * An inner class, so each tab can reach the layout's context and its tabs list. A tab comes
     * from newTab and is not shown until it is passed to addTab.
     */
    public class TriverTab {
        private Object tag;
        private View customView;
        private final LinearLayout holder;

        TriverTab() {
            holder = new LinearLayout(getContext());
            holder.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every tap goes through select, even on the tab already selected, which then
                    // turns into onTabReselected.
                    select(TriverTab.this);
                }
            });
        }

        public int getPosition() {
            // TriverTab does not override equals, so this is an identity lookup and gives -1 once
            // the tab has been removed.
            return tabs.indexOf(this);
        }

        public Object getTag() {
            return tag;
        }

        public TriverTab setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public View getCustomView() {
            return customView;
        }

        public TriverTab setCustomView(View view) {
            // The old view is cleared first, so the holder shows at most one custom view. Passing
            // null leaves the tab empty.
            holder.removeAllViews();
            customView = view;
            if (view != null) {
                holder.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
            return this;
        }
    }

    /**
     * Kept in the same order as the child views, because addTab and removeTabAt change both at
     * once.
     */
    private final List<TriverTab> tabs = new ArrayList<>();
    private final List<TabSelectedListener> listeners = new ArrayList<>();
    /**
     * The tab last selected, or null. select compares against it to tell a reselect from a change.
     */
    private TriverTab selected;

    public TriverTabLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    /** No indicator is drawn under the selected tab, whatever the height. */
    public void setSelectedTabIndicatorHeight(int height) {
    }

    public TriverTab newTab() {
        return new TriverTab();
    }

    public void addTab(TriverTab tab, int index, boolean setSelected) {
        // tabs.add throws for an index outside 0..getTabCount(), before any view is added.
        tabs.add(index, tab);
        // Width 0 with weight 1 makes all holders share the row equally; for example, three tabs
        // each get a third.
        addView(tab.holder, index, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        if (setSelected) {
            // Only the field is set here, so no listener hears about this selection, unlike a tap.
            selected = tab;
        }
    }

    public TriverTab getTabAt(int index) {
        // An index out of range gives null instead of throwing.
        return index >= 0 && index < tabs.size() ? tabs.get(index) : null;
    }

    public int getTabCount() {
        return tabs.size();
    }

    public void removeTabAt(int index) {
        // Unlike getTabAt, this throws for an index out of range.
        TriverTab tab = tabs.remove(index);
        removeView(tab.holder);
        if (tab == selected) {
            selected = null;
        }
    }

    public void removeAllTabs() {
        tabs.clear();
        removeAllViews();
        selected = null;
    }

    public void addOnTabSelectedListener(TabSelectedListener listener) {
        listeners.add(listener);
    }

    public void removeOnTabSelectedListener(TabSelectedListener listener) {
        listeners.remove(listener);
    }

    private void select(TriverTab tab) {
        TriverTab previous = selected;
        selected = tab;
        // Iterates over a copy, so a listener may add or remove listeners inside its callback
        // without a ConcurrentModificationException.
        for (TabSelectedListener listener : new ArrayList<>(listeners)) {
            // The same tab, compared by identity, counts as a reselect. Otherwise the old tab, if
            // any, is unselected and then the new one is selected.
            if (previous == tab) {
                listener.onTabReselected(tab);
            } else {
                if (previous != null) {
                    listener.onTabUnselected(previous);
                }
                listener.onTabSelected(tab);
            }
        }
    }
}
