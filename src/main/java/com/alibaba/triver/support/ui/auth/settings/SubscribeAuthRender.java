/*
 * Shows a mini app's authorization and subscription settings as a native expandable list of switch
 * rows, with no web content. The load method sets the title and checks that the app has an
 * AppModel. It then wires the adapter and click listeners and fetches the status list off the UI
 * thread through LoadScopeTask. Taps flip flags in place on the shared authStatusList, which the
 * adapter reads directly. On pause and on destroy the list is submitted, and the callback moves to
 * the UI executor to refresh the list on success or reload it on failure.
 */
package com.alibaba.triver.support.ui.auth.settings;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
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
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.service.executor.RVExecutorService;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.triver.kit.api.model.WindowInfoModel;
import com.alibaba.triver.kit.api.utils.InternationalUtil;
import com.alibaba.triver.kit.api.utils.TriverToastUtils;
import com.alibaba.triver.support.ui.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SubscribeAuthRender extends BaseRenderImpl {

    private static final String LOG_TAG = "AriverTriver:AuthorizeSetting";
    private View view;
    /**
     * Cached from the page in the constructor, so getPageId does not need the page again.
     */
    private int pageId;
    private Page page;
    private Activity activity;

    private ExpandableListView listView;

    private BaseExpandableListAdapter adapter;

    private TextView emptyView;

    /**
     * 保存的表单数据
     */
    private List<AuthStatusEntity> authStatusList = new ArrayList<AuthStatusEntity>();
    /**
     * Set in onDestroy and read only inside SettingUpdateCallback's UI runnable. LoadScopeTask
     * does not consult it.
     */
    private boolean destroyed;

    /**
     * The node is cast straight to Page, so it must be a Page or the cast throws. The layout is
     * inflated here so that getView returns a view even before load runs.
     */
    public SubscribeAuthRender(RVEngine engine, Activity activity, DataNode node, CreateParams params) {
        super(engine, activity, node, params);
        this.page = (Page) node;
        this.activity = activity;
        // The WindowInfoModel is created and stored when absent, so later readers of the page data
        // see the forced window flags.
        WindowInfoModel windowInfoModel = page.getData(WindowInfoModel.class);
        if (windowInfoModel == null) {
            windowInfoModel = new WindowInfoModel();
            page.setData(WindowInfoModel.class, windowInfoModel);
        }
        windowInfoModel.translucent = false;
        windowInfoModel.navigationBarForceEnable = true;
        pageId = page.getPageId();
        view = View.inflate(getActivity(), R.layout.triver_view_authorize_setting_new, null);
    }

    @Override
    public void init() {
    }

    @Override
    public View getView() {
        return view;
    }

    /**
     * The task is started only after the list, adapter and empty view are assigned, because
     * onPostExecute touches all three.
     */
    @Override
    public void load(LoadParams loadParams) {
        super.load(loadParams);

        TitleBar titleBar = null;
        if (page.getPageContext() != null) {
            titleBar = page.getPageContext().getTitleBar();
        }
        if (titleBar != null) {
            titleBar.setTitle(InternationalUtil.getString(getActivity(), R.string.triver_scope_setting), null, null, null, false);
        }

        AppModel appModel = null;
        if (page.getApp() != null) {
            appModel = page.getApp().getData(AppModel.class);
        }
        // With no AppModel the method shows an error toast, pops the page, and returns before any
        // list wiring or loading happens.
        if (appModel == null) {
            TriverToastUtils.showToast(getActivity(), activity.getResources().getString(R.string.triver_get_scope_info_error));
            if (page.getApp() != null) {
                page.getApp().popPage(null);
            }
            return;
        }
        listView = (ExpandableListView) view.findViewById(R.id.trv_expand_list);
        // Removes the default expand arrow. Group state is shown by the switch image instead.
        listView.setGroupIndicator(null);
        adapter = new SettingAdapter();
        listView.setAdapter(adapter);
        listView.setOnGroupClickListener(groupClickListener);
        listView.setOnChildClickListener(childClickListener);
        // At this point authStatusList is still empty, so no rows are drawn until the fetch
        // completes.
        adapter.notifyDataSetChanged();
        emptyView = (TextView) view.findViewById(R.id.trv_no_setting_desc);
        // THREAD_POOL_EXECUTOR lets this fetch run alongside other AsyncTasks rather than waiting
        // on the default serial executor.
        new LoadScopeTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Holds the render only weakly, so a fetch still in flight does not keep a closed page in
     * memory. When the render is gone, both callbacks simply return.
     */
    private static class LoadScopeTask extends AsyncTask<Void, Void, List<AuthStatusEntity>> {

        WeakReference<SubscribeAuthRender> rendererRef;

        LoadScopeTask(SubscribeAuthRender render) {
            this.rendererRef = new WeakReference<>(render);
        }

        @Override
        protected List<AuthStatusEntity> doInBackground(Void... voids) {
            SubscribeAuthRender render = rendererRef.get();
            if (render == null) {
                return null;
            }
            return AuthStatusFetcher.getAuthStatusList(render.page.getApp());
        }

        @Override
        protected void onPostExecute(List<AuthStatusEntity> authStatusEntityList) {
            SubscribeAuthRender render = rendererRef.get();
            if (render == null) {
                return;
            }

            // A null or empty result hides the list and shows the empty description text.
            if (authStatusEntityList == null || authStatusEntityList.isEmpty()) {
                render.emptyView.setVisibility(View.VISIBLE);
                render.listView.setVisibility(View.GONE);
            } else {
                // The contents are replaced in place rather than swapping the list object, because
                // the adapter and listeners all read this same field.
                render.authStatusList.clear();
                render.authStatusList.addAll(authStatusEntityList);
                render.adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void showErrorView(View view) {
    }

    @Override
    public int getPageId() {
        return pageId;
    }

    /**
     * Pushes the current toggle state every time the page is paused, not only when it is closed.
     */
    @Override
    public void onPause() {
        saveSettings();
        super.onPause();
    }

    /**
     * The flag is set before submitting, so any submit result handled afterwards skips refreshing
     * or reloading the list.
     */
    @Override
    protected void onDestroy() {
        // 增加destroy标记，UI线程取出加载数据时检查状态
        destroyed = true;
        saveSettings();
    }

    /**
     * A new submitter is created on every call. It receives the same list object that the adapter
     * and click listeners mutate.
     */
    private void saveSettings() {
        new AuthSettingsSubmitter().submitAuthChanges(page.getApp(), authStatusList, new SettingUpdateCallback(this));
    }

    private static class SettingUpdateCallback implements AuthSettingsSubmitter.SubmitCallback {

        WeakReference<SubscribeAuthRender> rendererRef;

        SettingUpdateCallback(SubscribeAuthRender render) {
            this.rendererRef = new WeakReference<>(render);
        }

        /**
         * The work is posted to the UI executor so that the toast and adapter updates run there,
         * whatever thread delivered the result.
         */
        @Override
        public void onResult(final boolean success, final String message) {
            RVLogger.d(LOG_TAG, "update local authorize settings:" + success);
            final SubscribeAuthRender render = rendererRef.get();
            if (render == null) {
                return;
            }
            RVProxy.get(RVExecutorService.class).getExecutor(ExecutorType.UI).execute(new Runnable() {
                @Override
                public void run() {
                    // The failure toast is shown before the destroyed check, so the user still
                    // sees the message after leaving the page.
                    if (!success) {
                        TriverToastUtils.showToast(render.activity, message);
                    }
                    if (render.destroyed) {
                        return;
                    }
                    // On failure, the list is fetched again, which replaces the local toggles that
                    // could not be saved.
                    if (success) {
                        render.adapter.notifyDataSetChanged();
                    } else {
                        // restore auth status
                        new LoadScopeTask(render).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            });
        }
    }

    /**
     * This native list page reports no scroll offset, and has no capture or render bridge. These
     * overrides return zero or null.
     */
    @Override
    public void setScrollChangedCallback(ScrollChangedCallback scrollChangedCallback) {
    }

    @Override
    public int getScrollY() {
        return 0;
    }

    @Nullable
    @Override
    public Bitmap getCapture(int bitmapConfig) {
        return null;
    }

    @Override
    public RenderBridge getRenderBridge() {
        return null;
    }

    /**
     * A group tap flips both required and granted together. Returning true consumes the click, so
     * the ExpandableListView does not expand or collapse on its own. For example, tapping an off
     * group sets required to true, notifyDataSetChanged redraws, and getGroupView then expands it.
     */
    private ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            // A position past the list end, such as a stale tap during a reload, returns false and
            // leaves the tap to default handling.
            if (authStatusList.size() <= groupPosition) {
                return false;
            }
            AuthStatusEntity data = authStatusList.get(groupPosition);
            data.setRequired(!data.isRequired());
            data.setGranted(!data.isGranted());

            adapter.notifyDataSetChanged();
            return true;
        }
    };
    /**
     * Flips the tapped child's flags only when both the group and child positions exist. It
     * returns true even when the child index is out of range, so the click is still consumed.
     */
    private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            if (authStatusList.size() <= groupPosition) {
                return false;
            }
            AuthStatusEntity data = authStatusList.get(groupPosition);
            if (data != null && data.getChildren() != null && data.getChildren().size() > childPosition) {
                AuthStatusEntity entity = data.getChildren().get(childPosition);
                entity.setRequired(!entity.isRequired());
                entity.setGranted(!entity.isGranted());
                adapter.notifyDataSetChanged();
            }
            return true;
        }
    };

    /**
     * Inner class with no data of its own. Every method indexes the outer authStatusList, so
     * positions must be valid for that list at call time.
     */
    class SettingAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return authStatusList.size();
        }

        /**
         * Counts children whether or not the group is required. Groups that are not required are
         * collapsed in getGroupView, and getChildView also blanks their rows.
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            AuthStatusEntity data = authStatusList.get(groupPosition);
            List<AuthStatusEntity> children = data.getChildren();
            return children != null ? children.size() : 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return authStatusList.get(groupPosition);
        }

        /**
         * Returns null when the group has no children. A non-empty list is indexed directly,
         * without a bounds check.
         */
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            AuthStatusEntity model = authStatusList.get(groupPosition);
            List<AuthStatusEntity> children = model.getChildren();
            if (children != null && !children.isEmpty()) {
                return children.get(childPosition);
            }
            return null;
        }

        /**
         * IDs are simply the positions, so the same position always yields the same ID.
         */
        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.triver_view_authorize_item_new, parent, false);
                holder = new GroupViewHolder();
                holder.scopeName = (TextView) convertView.findViewById(R.id.triver_scope_name);
                holder.switchView = (ImageView) convertView.findViewById(R.id.triver_switch_view);
                holder.titleView = (TextView) convertView.findViewById(R.id.triver_setting_title);
                holder.dividerView = convertView.findViewById(R.id.triver_line);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }

            // Guards against positions that no longer exist by hiding every part of the recycled
            // row instead of throwing.
            if (groupPosition >= authStatusList.size()) {
                holder.scopeName.setVisibility(View.GONE);
                holder.switchView.setVisibility(View.GONE);
                holder.titleView.setVisibility(View.GONE);
                holder.dividerView.setVisibility(View.GONE);
                return convertView;
            }

            final AuthStatusEntity model = authStatusList.get(groupPosition);
            holder.scopeName.setText(model.getLabel());
            holder.scopeName.setVisibility(View.VISIBLE);
            // Device and UserInfo groups share one fixed heading, made visible only on the row at
            // position 0. Other types show their own description on every row. For example, with
            // [Device, UserInfo, X], row 0 shows the heading, row 1 hides it, and row 2 shows X's
            // description.
            if (model.getType() == AuthStatusEntity.AuthType.Device || model.getType() == AuthStatusEntity.AuthType.UserInfo) {
                if (groupPosition == 0) {
                    holder.titleView.setVisibility(View.VISIBLE);
                    holder.dividerView.setVisibility(View.GONE);
                } else {
                    holder.titleView.setVisibility(View.GONE);
                }
                holder.titleView.setText(R.string.triver_scopt_allow_get_my_info);
            } else {
                holder.titleView.setVisibility(View.VISIBLE);
                holder.titleView.setText(model.getDescription());
                holder.dividerView.setVisibility(View.GONE);
            }
            holder.switchView.setVisibility(View.VISIBLE);

            // Expansion is driven from here by the required flag. This keeps the expanded state in
            // step with the switch after each notifyDataSetChanged.
            if (model.isRequired()) {
                listView.expandGroup(groupPosition);
                holder.switchView.setImageResource(R.drawable.triver_authorize_set_on);
            } else {
                listView.collapseGroup(groupPosition);
                holder.switchView.setImageResource(R.drawable.triver_authorize_set_off);
            }

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.triver_view_subscribe_item, parent, false);
                holder = new ChildViewHolder();
                holder.subscribeName = (TextView) convertView.findViewById(R.id.triver_subscribe_name);
                holder.switchView = (ImageView) convertView.findViewById(R.id.triver_switch_view);
                holder.topSplit = convertView.findViewById(R.id.triver_top_split);
                holder.divider = convertView.findViewById(R.id.triver_line);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }

            if (groupPosition >= authStatusList.size()) {
                holder.subscribeName.setVisibility(View.GONE);
                holder.switchView.setVisibility(View.GONE);
                holder.topSplit.setVisibility(View.GONE);
                return convertView;
            }

            AuthStatusEntity model = authStatusList.get(groupPosition);
            if (model.getChildren() != null && !model.getChildren().isEmpty() && model.isRequired() && model.getChildren().size() > childPosition) {
                final AuthStatusEntity subModel = authStatusList.get(groupPosition).getChildren().get(childPosition);
                // The first child shows a top split instead of a divider, separating the children
                // from the group row. Later children show the divider.
                if (childPosition == 0) {
                    holder.topSplit.setVisibility(View.VISIBLE);
                    holder.divider.setVisibility(View.GONE);
                } else {
                    holder.topSplit.setVisibility(View.GONE);
                    holder.divider.setVisibility(View.VISIBLE);
                }
                holder.subscribeName.setVisibility(View.VISIBLE);
                holder.switchView.setVisibility(View.VISIBLE);
                holder.subscribeName.setText(subModel.getLabel());
                // A child's check image follows its required flag, the same flag that onChildClick
                // flips.
                if (subModel.isRequired()) {
                    holder.switchView.setImageResource(R.drawable.triver_subscribe_auth_check);
                } else {
                    holder.switchView.setImageResource(R.drawable.triver_subscribe_auth_uncheck);
                }
            } else {
                holder.subscribeName.setVisibility(View.GONE);
                holder.switchView.setVisibility(View.GONE);
                holder.topSplit.setVisibility(View.GONE);
            }

            return convertView;
        }

        /**
         * Every child is selectable, which lets onChildClick receive taps on child rows.
         */
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Caches the group row's sub-views in the row's tag, so recycled rows skip repeated
     * findViewById lookups.
     */
    static class GroupViewHolder {
        TextView scopeName;
        ImageView switchView;
        TextView titleView;
        View dividerView;
    }

    /**
     * The child row counterpart of GroupViewHolder, filled once on inflate and read back from the
     * tag afterwards.
     */
    static class ChildViewHolder {
        TextView subscribeName;
        ImageView switchView;
        View topSplit;
        View divider;
    }
}
