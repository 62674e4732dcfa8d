/*
 * Shows an authorization settings page made of native on/off rows, one per scope, in place of web
 * content, and saves the user's changes. The constructor forces a visible, non-translucent title
 * bar and inflates the page layout. load() checks the app's AppModel, sets the title and fetches
 * the scope list off the main thread with AuthStatusFetcher. It then builds one switch row per
 * item. Taps flip each item's hasAccess and record its index. onPause sends the changed items
 * through a StatusUpdater, and onDestroy sends the whole list.
 */
package com.alibaba.triver.support.ui.auth.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.ui.titlebar.TitleBar;
import com.alibaba.ariver.engine.BaseRenderImpl;
import com.alibaba.ariver.engine.api.RVEngine;
import com.alibaba.ariver.engine.api.bridge.RenderBridge;
import com.alibaba.ariver.engine.api.bridge.model.CreateParams;
import com.alibaba.ariver.engine.api.bridge.model.LoadParams;
import com.alibaba.ariver.engine.api.bridge.model.ScrollChangedCallback;
import com.alibaba.ariver.kernel.api.node.DataNode;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.models.DynamicPluginInfo;
import com.alibaba.triver.kit.api.model.WindowInfoModel;
import com.alibaba.triver.kit.api.utils.InternationalUtil;
import com.alibaba.triver.kit.api.utils.TriverToastUtils;
import com.alibaba.triver.support.ui.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 授权设置页
 *
 */
@Deprecated
public class AuthRender extends BaseRenderImpl {

    /**
     * Log tag used by statusCallback when a save result comes back.
     */
    private final static String TAG = "AriverTriver:AuthorizeSetting";

    protected Page page;

    /**
     * Cached from the page at construction so getPageId needs no Page lookup.
     */
    private int pageId;

    /**
     * Inflated in the constructor, filled with rows by addItemViews and returned by getView.
     */
    private View contentView;

    /**
     * 待修改scope项
     */
    private List<StatusItemEntity> items = new ArrayList<StatusItemEntity>();

    /**
     * Stays null until the fetch returns a non-empty list, so onPause and onDestroy save nothing
     * before rows exist.
     */
    private StatusUpdater statusUpdater;

    /**
     * The DataNode must be a Page, because it is cast directly. A WindowInfoModel is created and
     * attached when missing so the window flags below always take effect.
     */
    public AuthRender(RVEngine engine, Activity context, DataNode data, CreateParams createParams) {
        super(engine, context, data, createParams);
        this.page = (Page)data;
        WindowInfoModel windowInfoModel = page.getData(WindowInfoModel.class);
        if(windowInfoModel == null) {
            windowInfoModel = new WindowInfoModel();
            page.setData(WindowInfoModel.class, windowInfoModel);
        }
        windowInfoModel.translucent = false;
        //默认要打开标题栏
        windowInfoModel.navigationBarForceEnable = true;
        this.pageId = page.getPageId();
        contentView = View.inflate(getActivity(), R.layout.triver_view_authorize_setting, null);
    }

    @Override
    protected void onDestroy() {
        // Sends every loaded item, toggled or not, using the same callback as onPause.
        if(statusUpdater != null && items != null && !items.isEmpty()) {
            statusUpdater.updateScopes(items, statusCallback);
        }
    }

    @Override
    public void init() {
    }

    /**
     * 添加权限开关项
     */
    private View createItemView(int index, StatusItemEntity item) {
        // The row's position is stored as the switch's tag so the click listener can map a tap
        // back to the list. For example, the third row gets tag 2 and reads items.get(2).
        View itemView = View.inflate(getActivity(), R.layout.triver_view_authorize_item, null);
        TextView scopeName = (TextView) itemView.findViewById(R.id.triver_scope_name);
        scopeName.setText(item.displayName);
        ImageView switchView = (ImageView) itemView.findViewById(R.id.triver_switch_view);
        if ( item.hasAccess) {
            switchView.setBackgroundResource(R.drawable.triver_authorize_set_on);
        } else {
            switchView.setBackgroundResource(R.drawable.triver_authorize_set_off);
        }
        switchView.setOnClickListener(clickListener);
        switchView.setTag(index);
        return itemView;
    }

    /**
     * 点击权限变更事件
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is the Integer set in createItemView, unboxed here to index the current
            // items list.
            int index =  (int)view.getTag();
            StatusItemEntity item = items.get(index);
            if(item.hasAccess) {
                item.hasAccess = false;
                view.setBackgroundResource(R.drawable.triver_authorize_set_off);
            }else{
                item.hasAccess = true;
                view.setBackgroundResource(R.drawable.triver_authorize_set_on);
            }
            // changedIndexes is a Set, so tapping one row several times records its index once.
            // onPause sends whatever state the item has at that moment.
            changedIndexes.add(index);
        }
    };

    @Override
    @SuppressLint("StaticFieldLeak")
    public void load(LoadParams loadParams) {
        super.load(loadParams);
        // Without an AppModel there is nothing to fetch. The user sees a toast, the page is popped
        // when an App exists, and the method returns before any background work starts.
        final AppModel appModel = page.getApp() != null ? page.getApp().getData(AppModel.class) : null;
        if(appModel == null) {
            TriverToastUtils.showToast(getActivity(), InternationalUtil.getString(getActivity(), R.string.triver_get_scope_info_error));
            // 退出设置页返回到小程序
            if(page.getApp() != null) {
                page.getApp().popPage(null);
            }
            return;
        }
        if(page != null && page.getPageContext() != null) {
            TitleBar titleBar = page.getPageContext().getTitleBar();
            if(titleBar != null) {
                titleBar.setTitle(InternationalUtil.getString(getActivity(), R.string.triver_scope_setting), null, null, null, false);
            }
        }
        // The scope lookup runs on the shared thread pool. onPostExecute runs on the main thread,
        // where it replaces items and adds the rows.
        new AsyncTask<Void, Void, List<StatusItemEntity>> (){

            @Override
            protected List<StatusItemEntity> doInBackground(Void... voids) {
                DynamicPluginInfo dynamicPluginInfo = null;
                if(page != null && page.getApp() != null){
                    dynamicPluginInfo = page.getApp().getData(DynamicPluginInfo.class);
                }
                return AuthStatusFetcher.getStatusItems(appModel, dynamicPluginInfo);
            }

            @Override
            protected void onPostExecute(List<StatusItemEntity> statusItemEntities) {
                // On a null or empty result, only a toast is shown and statusUpdater stays null,
                // so later pauses send nothing.
                if(statusItemEntities == null || statusItemEntities.isEmpty()) {
                    TriverToastUtils.showToast(getActivity(), InternationalUtil.getString(getActivity(), R.string.triver_get_scope_info_error));
                }else{
                    statusUpdater = new StatusUpdater(page.getApp());
                    // The fetched list replaces items, so every index recorded by clicks refers to
                    // this list.
                    items = statusItemEntities;
                    // 添加权限开关
                    addItemViews(items);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Rows are added in list order, which keeps each row's tag equal to its index in items.
     */
    private void addItemViews(List<StatusItemEntity> items) {
        LinearLayout contentLayout = (LinearLayout)contentView.findViewById(R.id.setting_content);
        int size = items.size();
        for(int i=0;i<size;i++) {
            contentLayout.addView(createItemView(i, items.get(i)), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public View getView() {
        return contentView;
    }

    @Override
    public void showErrorView(View errorView) {
        // do nothing
    }

    @Override
    public int getPageId() {
        return pageId;
    }

    /**
     * This page is built from native views only, so it offers no render bridge, no scroll position
     * and no capture.
     */
    @Override
    public RenderBridge getRenderBridge() {
        return null;
    }

    @Override
    public void setScrollChangedCallback(ScrollChangedCallback callback) {
        // do nothing
    }

    @Override
    public int getScrollY() {
        return 0;
    }

    @Override
    public void onResume() {

    }

    @Nullable
    @Override
    public Bitmap getCapture(int paddingBottom) {
        return null;
    }

    /**
     * Only logs whether the save succeeded; the page shows nothing to the user.
     */
    private StatusUpdater.ResultCallback statusCallback = new StatusUpdater.ResultCallback() {
        @Override
        public void onResult(boolean success, String errorMsg) {
            RVLogger.d(TAG, "update local authorize settings:"+success);
        }
    };

    /**
     * Indexes are never cleared, so each onPause resends every item changed since the rows were
     * built.
     */
    private Set<Integer> changedIndexes = new HashSet<Integer>();

    @Override
    public void onPause() {
        // onpause的时候保存
        if(statusUpdater != null && !changedIndexes.isEmpty()) {
            // Gathers the toggled items from the current list and skips null entries before the
            // update is sent.
            List<StatusItemEntity> changedStatusItems = new ArrayList<StatusItemEntity>();
            for(Integer changedIdx : changedIndexes) {
                StatusItemEntity item = items.get(changedIdx);
                if(item != null) {
                    changedStatusItems.add(item);
                }
            }
            statusUpdater.updateScopes(changedStatusItems, statusCallback);
        }
    }
}
