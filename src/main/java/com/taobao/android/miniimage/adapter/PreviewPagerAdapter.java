/*
 * Backs a ViewPager that shows a JSON list of image items, each wrapped in a PageViewItemLayout.
 * Optional "last" and "loading" views can be placed at the positions after the items, and
 * getTotalCount counts them. However, getCount, which the pager reads, returns only the item
 * count. Every setter that changes content calls notifyDataSetChanged. Because getItemPosition
 * returns POSITION_NONE, each change rebuilds every page. The click, long-click and translation
 * listeners are stored here and handed to each page as it is created.
 */
package com.taobao.android.miniimage.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.android.miniimage.ui.PageViewItemLayout;
import com.taobao.android.miniimage.ui.PreviewImageView;

public class PreviewPagerAdapter extends PagerAdapter {

    /**
     * Starts at -1 so that the first setPrimaryItem call always records the shown page.
     */
    private int currentPosition = -1;
    private Context context;
    private View loadingView;
    private View lastView;
    private JSONArray items;
    private String pageName;
    private PageViewItemLayout.TranslationListener translationListener;
    private View.OnClickListener itemClickListener;
    private PreviewImageView.ItemLongClickListener itemLongClickListener;

    public PreviewPagerAdapter(Context context, JSONArray items) {
        super();
        this.context = context;
        this.items = items;
    }

    public void setTranslationListener(PageViewItemLayout.TranslationListener translationListener) {
        this.translationListener = translationListener;
    }

    public void setItems(JSONArray items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    public void setItemsWithPageName(JSONArray items, String pageName) {
        this.items = items;
        this.pageName = pageName;
        this.notifyDataSetChanged();
    }

    private String getPageName() {
        // An empty or null page name falls back to "Page_PicView", which is passed to every page
        // layout.
        return TextUtils.isEmpty(pageName) ? "Page_PicView" : pageName;
    }

    public void removeItem(String type, String imgUrl) {
        // Matches only when type is "pic" (in any case), the item's "type" equals it and its
        // "picUrl" equals imgUrl. Only the first match is removed, and the pages are refreshed
        // even if nothing matched.
        for (int i = 0; i < items.size(); i++) {
            JSONObject jsonObject = items.getJSONObject(i);
            if (jsonObject != null &&
                    "pic".equalsIgnoreCase(type)
                    && type.equalsIgnoreCase(jsonObject.getString("type"))
                    && jsonObject.getString("picUrl").equals(imgUrl)) {
                items.remove(i);
                break;
            }
        }
        this.notifyDataSetChanged();
    }

    public void setOnItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnItemLongClickListener(PreviewImageView.ItemLongClickListener itemClickListener) {
        this.itemLongClickListener = itemClickListener;
    }

    @Override
    public int getCount() {
        // Only real items are counted, so the pager itself creates pages for positions 0 to
        // size-1.
        return items != null ? items.size() : 0;
    }

    public int getTotalCount() {
        // Items plus one for each extra view that is set. For example, 5 items with both a last
        // view and a loading view give 7, and 5 items with just one of them give 6.
        int count = 0;
        if (items != null) {
            if (lastView != null && loadingView != null) {
                count = items.size() + 2;
            } else if (lastView == null && loadingView == null) {
                count = items.size();
            } else {
                count = items.size() + 1;
            }
        }
        return count;
    }

    public int getViewCount() {
        return getTotalCount();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, final int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // A repeated call for the same page returns early. Only a change of page updates
        // currentPosition.
        if (this.currentPosition == position) {
            return;
        }
        this.currentPosition = position;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page View itself as the key, so identity comparison is
        // enough here.
        return view == object;
    }

    public boolean hasLoadingView() {
        return loadingView != null;
    }

    public boolean hasLastView() {
        return lastView != null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Position size holds the last view if it is set, and otherwise the loading view. With 3
        // items and both views set, position 3 is the last view and position 4 is the loading
        // view.
        if (position == items.size()) {
            if (lastView != null) {
                // The tags mark the extra views so they can be told apart from item pages.
                lastView.setTag("LAST_VIEW");
                container.addView(lastView);
                return lastView;
            } else if (loadingView != null) {
                loadingView.setTag("LOADING_VIEW");
                container.addView(loadingView);
                return loadingView;
            }
        } else if (position == (items.size() + 1)) {
            if (loadingView != null && lastView != null) {
                loadingView.setTag("LOADING_VIEW");
                container.addView(loadingView);
                return loadingView;
            }
        }

        return createItemView(container, position);
    }

    @NonNull
    private Object createItemView(ViewGroup container, int position) {
        // An empty or null item adds nothing to the container and returns null.
        JSONObject item = items.getJSONObject(position);
        View view = null;
        if (item != null && !item.isEmpty()) {
            String type = item.getString("type");
            PageViewItemLayout itemLayout = new PageViewItemLayout(context);
            // getViewCount, which includes the extra views, is passed as the total alongside the
            // page's position.
            itemLayout.bind(getPageName(), item, position, getViewCount(), type, null);
            itemLayout.load();
            itemLayout.setOnItemClickListener(itemClickListener);
            itemLayout.setOnItemLongClickListener(itemLongClickListener);
            itemLayout.setTranslationListener(translationListener);
            view = itemLayout.getView();

            container.addView(view);
        }
        return view;
    }

    public void release() {
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Each key is the View added in instantiateItem, so removing it from the container undoes
        // that step.
        container.removeView((View) object);
    }

    public void setLoadingView(View loadingView) {
        this.loadingView = loadingView;
        this.notifyDataSetChanged();
    }

    public void setLastView(View lastView) {
        this.lastView = lastView;
        this.notifyDataSetChanged();
    }

    // Forces every page to be recreated on notifyDataSetChanged.
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
