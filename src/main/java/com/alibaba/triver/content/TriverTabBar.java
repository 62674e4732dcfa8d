/*
 * Hosts a tab strip (a TriverTabLayout) inside the supplied content view and keeps it in step with
 * the tab model held by BaseTabBar. Each add, remove or set call goes to the superclass first and
 * is then applied to the layout. Every tab carries its TabBarItemModel as its tag, and
 * renderTabItem draws the name, color and icon from that tag in either its selected or normal
 * form. A tap reaches switchTab through the layout listener; onSwitchTab then redraws the new and
 * previous tabs and moves currentTab. Badges, show/hide animations and color changes all act on
 * views inside each tab's custom view.
 */
package com.alibaba.triver.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.AppContext;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.ui.ViewSpecProvider;
import com.alibaba.ariver.app.api.ui.ViewUtils;
import com.alibaba.ariver.app.api.ui.fragment.IFragmentManager;
import com.alibaba.ariver.app.api.ui.tabbar.model.TabBarBadgeModel;
import com.alibaba.ariver.app.api.ui.tabbar.model.TabBarItemModel;
import com.alibaba.ariver.app.api.ui.tabbar.model.TabBarModel;
import com.alibaba.ariver.app.ui.BaseTabBar;
import com.alibaba.ariver.engine.api.extensions.resources.model.ResourceLoadContext;
import com.alibaba.ariver.engine.api.resources.Resource;
import com.alibaba.ariver.engine.api.resources.ResourceLoadPoint;
import com.alibaba.ariver.kernel.api.extension.ExtensionPoint;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.BundleUtils;
import com.alibaba.ariver.kernel.common.utils.FileUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.triver.R;
import com.alibaba.triver.app.AppNavigator;
import com.alibaba.triver.app.TriverPageContainer;
import com.alibaba.triver.kit.api.point.PushPagePoint;
import com.alibaba.triver.kit.api.proxy.IDarkModeProxy;
import com.alibaba.triver.kit.api.proxy.IImageProxy;
import com.alibaba.triver.utils.CommonUtils;
import com.alibaba.triver.utils.ResourceUtils;

public class TriverTabBar extends BaseTabBar {

    /**
     * Tab last drawn in the selected style. onSwitchTab, setTabItem and applyColors compare tabs
     * to it by identity; reset sets it back to null.
     */
    private TriverTabLayout.TriverTab currentTab;
    private TriverTabLayout tabLayout;
    private Context context;
    private App app;
    private AppContext appContext;
    private TriverTabLayout.TabSelectedListener tabSelectedListener;


    public TriverTabBar(Context context, App app, IFragmentManager fragmentManager, ViewGroup contentView) {
        super(app, fragmentManager);
        this.context = context;
        this.appContext = app.getAppContext();
        this.tabLayout = new TriverTabLayout(context);
        // A zero indicator height hides the strip's selection underline, so selection shows only
        // through the text color and icon that renderTabItem sets.
        this.tabLayout.setSelectedTabIndicatorHeight(0);
        this.app = app;
        //初始化布局
        ViewSpecProvider viewSpecProvider = appContext.getViewSpecProvider();
        // The strip fills the parent's width, and its height comes from the view spec provider's
        // tab bar height spec.
        ViewGroup.LayoutParams contentViewParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.specToLayoutParam(viewSpecProvider.getTabBarHeightSpec()));
        contentView.addView(tabLayout, contentViewParams);

        //配置tab选中监听
        this.tabSelectedListener = new TriverTabLayout.TabSelectedListener() {
            @Override
            public void onTabSelected(TriverTabLayout.TriverTab tab) {
                switchTab(tab.getPosition(), 2);
            }

            @Override
            public void onTabUnselected(TriverTabLayout.TriverTab tab) {

            }

            @Override
            public void onTabReselected(TriverTabLayout.TriverTab tab) {
                switchTab(tab.getPosition(), 2);
            }
        };

        // The dark mode proxy is looked up again for each use. If no proxy is registered, this
        // block is skipped.
        if (RVProxy.get(IDarkModeProxy.class) != null && RVProxy.get(IDarkModeProxy.class).isDarkModeEnable(context)) {
            RVProxy.get(IDarkModeProxy.class).disableForceDark(contentView);
        }
    }


    @Override
    public void init(TabBarModel tabBarModel) {
        super.init(tabBarModel);
    }

    @Override
    public void create(Page page) {
        //先移除再添加，避免重复注册监听
        tabLayout.removeOnTabSelectedListener(tabSelectedListener);
        super.create(page);
        tabLayout.addOnTabSelectedListener(tabSelectedListener);
        // A value at or below 0x00FFFFFF is read as plain RGB and made opaque, e.g. 0x336699
        // becomes 0xFF336699. Larger values keep their own alpha byte.
        long backgroundColor = getTabbarModel().getBackgroundColor();
        if (backgroundColor <= 0x00FFFFFF) {
            backgroundColor |= 0xFF000000L;
        }
        int tabbarBackgroundColor = (int) backgroundColor;
        // Any alpha below 255 marks the container's tab bar as translucent. The cast requires the
        // app context to be a TriverPageContainer.
        if (Color.alpha(tabbarBackgroundColor) != 255) {
            ((TriverPageContainer) appContext).setTabBarTranslucent(true);
        } else {
            ((TriverPageContainer) appContext).setTabBarTranslucent(false);
        }
        tabLayout.setBackgroundColor(tabbarBackgroundColor);

        // The tab at the superclass's current index is drawn selected and becomes currentTab. This
        // needs a tab with a model tag at that index.
        TriverTabLayout.TriverTab initTab = tabLayout.getTabAt(getCurrentIndex());
        currentTab = initTab;
        renderTabItem(initTab, (TabBarItemModel) initTab.getTag(), true);
    }
    
    @Override
    public void addTabItem(int index, TabBarItemModel tabBarItemModel, boolean selected) {
        super.addTabItem(index, tabBarItemModel, selected);
        // The item model is kept as the tab's tag so that later redraws and switchTab can read it
        // back. The inflated layout provides the name, image and badge views used throughout this
        // class.
        TriverTabLayout.TriverTab triverTab = tabLayout.newTab().setTag(tabBarItemModel);
        triverTab.setCustomView(View.inflate(context, R.layout.triver_view_tabbar, null));
        tabLayout.addTab(triverTab, index, selected);

        renderTabItem(triverTab, tabBarItemModel, selected);
    }

    @Override
    public void removeTabItem(int index) {
        super.removeTabItem(index);
        // Removing by position shifts every later tab down by one index.
        tabLayout.removeTabAt(index);
    }

    /**
     * Draws one tab from a model. Text colors are forced opaque, and a missing color becomes
     * opaque black, e.g. selected color 0x1890FF is drawn as 0xFF1890FF. Selected tabs use the
     * active icon and other tabs use the normal icon.
     */
    private void renderTabItem(TriverTabLayout.TriverTab triverTab, TabBarItemModel itemModel, boolean isSelected) {
        View customView = triverTab.getCustomView();
        if (customView == null) {
            return;
        }
        TextView tabName = (TextView) customView.findViewById(R.id.triver_tab_name);
        ImageView tabImage = (ImageView) customView.findViewById(R.id.triver_tab_image);

        tabName.setText(itemModel.getName());

        String icon;
        if (isSelected) {
            tabName.setTextColor(0xFF000000 | (getTabbarModel().getSelectedColor() != null ? getTabbarModel().getSelectedColor() : 0x0));
            icon = itemModel.getActiveIcon();
        } else {
            tabName.setTextColor(0xFF000000 | (getTabbarModel().getTextColor() != null ? getTabbarModel().getTextColor() : 0x0));
            icon = itemModel.getIcon();
        }
        // With no icon the method returns early, so the image view keeps whatever image it showed
        // before.
        if (TextUtils.isEmpty(icon)) {
            return;
        }
        //icon可能是网络url，也可能是包内资源
        String onlineHost = BundleUtils.getString(app.getStartParams(), "onlineHost");
        //图标是在线url
        if (ResourceUtils.getResourceType(icon, onlineHost) != ResourceUtils.ResourceType.INTERNAL) {
            RVProxy.get(IImageProxy.class).setImageUrl(tabImage, icon, null);
        } else {
            // A relative internal path is joined onto onlineHost; a path that already starts with
            // onlineHost is used as is.
            String originURL = icon.startsWith(onlineHost) ? icon : FileUtils.combinePath(onlineHost, icon);
            Resource resource = ExtensionPoint.as(ResourceLoadPoint.class).node(getApp()).create().load(
                    ResourceLoadContext.newBuilder().originUrl(originURL).build());
            // If no resource loads, the tab keeps its previous image.
            if (resource == null) {
                return;
            }
            byte[] tabIconBytes = resource.getBytes();
            Bitmap tabIconBitmap = BitmapFactory.decodeByteArray(tabIconBytes, 0, tabIconBytes.length);
            tabImage.setImageBitmap(tabIconBitmap);
        }
    }

    @Override
    public void show(Page page, @Nullable Animation animation) {
        super.show(page, animation);
        // The superclass is always told about the show. The early return only stops an already
        // visible strip from replaying the animation.
        if (tabLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        if (animation != null) {
            // The strip is made visible before the animation starts so that the animation can be
            // seen.
            tabLayout.setVisibility(View.VISIBLE);
            tabLayout.clearAnimation();
            tabLayout.startAnimation(animation);
        } else {
            tabLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void  hide(@Nullable Animation animation) {
        super.hide(animation);
        // If the strip is already gone, nothing is animated.
        if (tabLayout.getVisibility() == View.GONE) {
            return;
        }
        if (animation != null) {
            tabLayout.clearAnimation();
            // Setting this listener replaces any listener already on the animation object. The
            // strip is set to GONE only when the animation ends, so the animation stays visible
            // while it runs.
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    tabLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            tabLayout.startAnimation(animation);
        } else {
            tabLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Empty badge text shows a dot. Text of "0" hides the badge. Any other integer shows a count,
     * where a negative number also hides it. Non-numeric text such as "new" makes parseInt throw;
     * the error is logged and the badge is left unchanged.
     */
    @Override
    public void setTabBarBadge(int index, TabBarBadgeModel tabBarBadgeModel) {
        TriverTabLayout.TriverTab triverTab = tabLayout.getTabAt(index);
        if (triverTab != null) {
            String badgeText = tabBarBadgeModel.getBadgeText();
            if (TextUtils.isEmpty(badgeText)) {
                //空badge为小圆点
                showBadgeDot(index);
                return;
            }
            try {
                int badgeCount = Integer.parseInt(badgeText);
                if (badgeCount == 0) {
                    // The dot and the count share one view, so hiding the dot also clears any
                    // count that was shown.
                    hideBadgeDot(index);
                } else {
                    View badgeView = triverTab.getCustomView().findViewById(R.id.triver_message_view);
                    setBadgeCount((TextView) badgeView, badgeCount);
                }
            } catch (Exception e) {
                RVLogger.e("TriverTabBar", "setTabBarBadge error", e);
            }
        }
    }

    @Override
    public void removeTabBarBadge(int index) {
        TriverTabLayout.TriverTab triverTab = tabLayout.getTabAt(index);
        if (triverTab != null) {
            View badgeView = triverTab.getCustomView().findViewById(R.id.triver_message_view);
            // A count of 0 clears the text and background and hides the view. This removes either
            // a dot or a number.
            setBadgeCount((TextView) badgeView, 0);
        }
    }

    @Override
    public void setTabItem(int index, TabBarItemModel tabBarItemModel) {
        // The tab is redrawn and re-tagged with the merged stored item. The stored item only takes
        // fields that are not empty, so empty fields keep their old values.
        super.setTabItem(index, tabBarItemModel);
        TriverTabLayout.TriverTab triverTab = tabLayout.getTabAt(index);
        if (triverTab != null) {
            // The tab keeps its selected styling if it is the current tab.
            boolean isSelected = triverTab == currentTab;
            TabBarModel tabBarModel = getTabbarModel();

            // The stored items list is read at the same index as the layout, so both lists must
            // stay in the same order.
            TabBarItemModel savedTabItemModel = tabBarModel.getItems().get(index);
            if (!TextUtils.isEmpty(tabBarItemModel.getName())) {
                savedTabItemModel.setName(tabBarItemModel.getName());
            }
            if (!TextUtils.isEmpty(tabBarItemModel.getIcon())) {
                savedTabItemModel.setIcon(tabBarItemModel.getIcon());
            }
            if (!TextUtils.isEmpty(tabBarItemModel.getActiveIcon())) {
                savedTabItemModel.setActiveIcon(tabBarItemModel.getActiveIcon());
            }
            if (!TextUtils.isEmpty(tabBarItemModel.getUrl())) {
                savedTabItemModel.setUrl(tabBarItemModel.getUrl());
            }
            if (!TextUtils.isEmpty(tabBarItemModel.getTag())) {
                savedTabItemModel.setTag(tabBarItemModel.getTag());
            }
            if (!TextUtils.isEmpty(tabBarItemModel.getLaunchParamsTag())) {
                savedTabItemModel.setLaunchParamsTag(tabBarItemModel.getLaunchParamsTag());
            }
            renderTabItem(triverTab, savedTabItemModel, isSelected);
            // The tab's tag becomes the merged stored item, so later redraws and URL lookups in
            // switchTab read the merged values.
            triverTab.setTag(savedTabItemModel);
        }
    }

    @Override
    public void reset() {
        super.reset();
        tabLayout.removeAllTabs();
        // Clearing currentTab stops the next onSwitchTab from trying to restyle a tab that has
        // already been removed.
        currentTab = null;
    }

    @Override
    protected void onSwitchTab(int index, int flag) {
        super.onSwitchTab(index, flag);
        TriverTabLayout.TriverTab triverTab = tabLayout.getTabAt(index);
        TabBarItemModel tabItemModel = (TabBarItemModel) triverTab.getTag();
        // A tab without a model tag is neither restyled nor made current.
        if (tabItemModel == null) {
            return;
        }
        // Only a real change of tab redraws anything. The new tab is drawn selected first, then
        // the old tab is drawn in its normal style.
        if (triverTab != currentTab) {
            renderTabItem(triverTab, tabItemModel, true);
            if (currentTab != null) {
                renderTabItem(currentTab, (TabBarItemModel) currentTab.getTag(), false);
            }
        }
        currentTab = triverTab;
    }

    @Override
    public boolean switchTab(int index, int flag) {
        // PushPagePoint gets the first chance to handle the switch, using the tab's URL rewritten
        // by resolveTabUrl. If it handles it, this returns false and the superclass switch is
        // skipped. A missing tab or a tab without a tag falls through to the superclass.
        TriverTabLayout.TriverTab triverTab = tabLayout.getTabAt(index);
        if (triverTab != null) {
            TabBarItemModel tabItemModel = (TabBarItemModel) triverTab.getTag();
            if (tabItemModel != null) {
                PushPagePoint pushPagePoint = ExtensionPoint.as(PushPagePoint.class).create();
                if (pushPagePoint.switchTab(new AppNavigator(app), resolveTabUrl(app, tabItemModel.getUrl()))) {
                    return false;
                }
            }
        }
        return super.switchTab(index, flag);
    }


    /**
     * 需要将以page为页面的Url，转成以tab为页面的url
     */
    private String resolveTabUrl(App app, String tabURL) {
        // When the app was started with an "ori_url" parameter, the fragment of the tab URL is
        // added to that URL as a "page" query parameter. For example, a tab URL with fragment
        // "pages/home/index" yields ori_url plus page=pages/home/index, with the value
        // URL-encoded. Without ori_url, the tab URL is returned unchanged.
        if (app.getStartParams() != null) {
            String oriURL = app.getStartParams().getString("ori_url");
            if (!TextUtils.isEmpty(oriURL)) {
                //有原始链接时，把tab页面作为page参数拼到原始链接上
                Uri oriUri = Uri.parse(oriURL);
                String tabPageName = Uri.parse(tabURL).getFragment();
                return oriUri.buildUpon().appendQueryParameter("page", tabPageName).build().toString();
            }
        }
        return tabURL;
    }

    /**
     * 在index位置展示小圆点
     */
    public void showBadgeDot(int index) {
        TriverTabLayout.TriverTab triverTab = tabLayout.getTabAt(index);
        if (triverTab != null) {
            // Showing the dot replaces any count, because both use the same badge view.
            View badgeView = triverTab.getCustomView().findViewById(R.id.triver_message_view);
            setBadgeDot((TextView) badgeView, true);
        }
    }

    /**
     * 在index位置隐藏小圆点
     */
    public void hideBadgeDot(int index) {
        TriverTabLayout.TriverTab triverTab = tabLayout.getTabAt(index);
        if (triverTab != null) {
            View badgeView = triverTab.getCustomView().findViewById(R.id.triver_message_view);
            setBadgeDot((TextView) badgeView, false);
        }
    }

    @Override
    public void changeTabBarStyle(TabBarModel style, @Nullable Integer currentTabIndex) {
        super.changeTabBarStyle(style, currentTabIndex);
        // A null text color or selected color is passed on as 0, which applyColors draws as opaque
        // black.
        applyColors(style.getTextColor() != null ? style.getTextColor() : 0x0,
                style.getSelectedColor() != null ? style.getSelectedColor() : 0x0,
                style.getBackgroundColor());
    }

    /**
     * Uses the same background alpha rule as create. It then recolors only the name text of each
     * tab, using selectedColor for currentTab and textColor for the others; icons are left as they
     * are.
     */
    private void applyColors(int textColor, int selectedColor, long backgroundColor) {
        long tabbarBackgroundColor = backgroundColor;
        if (backgroundColor <= 0x00FFFFFF) {
            tabbarBackgroundColor |= 0xFF000000;
        }
        int tabbarBackgroundColorInt = (int) tabbarBackgroundColor;
        if (Color.alpha(tabbarBackgroundColorInt) != 255) {
            ((TriverPageContainer) appContext).setTabBarTranslucent(true);
        } else {
            ((TriverPageContainer) appContext).setTabBarTranslucent(false);
        }
        tabLayout.setBackgroundColor(tabbarBackgroundColorInt);
        int count = tabLayout.getTabCount();
        for (int index = 0; index < count; ++ index) {
            TriverTabLayout.TriverTab triverTab = tabLayout.getTabAt(index);
            if (triverTab == null) {
                continue;
            }
            if (triverTab == currentTab) {
                TextView tabName = (TextView) triverTab.getCustomView().findViewById(R.id.triver_tab_name);
                tabName.setTextColor(selectedColor | 0xFF000000);
            } else {
                TextView tabName = (TextView) triverTab.getCustomView().findViewById(R.id.triver_tab_name);
                tabName.setTextColor(textColor | 0xFF000000);
            }
        }
    }

    private void setBadgeCount(TextView badgeView, int badgeCount) {
        // Counts of 1 to 99 show their digits, anything above shows "99+" (for example 150), and 0
        // or less hides the view. The visible pill is 16dp high and wraps its width. The badge
        // view's layout params must be MarginLayoutParams for the cast to work.
        if (badgeCount <= 0) {
            badgeView.setText("");
            badgeView.setBackgroundResource(0);
            badgeView.setVisibility(View.GONE);
        } else if (badgeCount <= 99) {
            badgeView.setText(badgeCount + "");
            badgeView.setBackgroundResource(R.drawable.triver_tabbar_message_more_bg);
            badgeView.setVisibility(View.VISIBLE);
            int deviceHeight = CommonUtils.dp2px(16);

            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) badgeView.getLayoutParams();
            layoutParams.height = deviceHeight;
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            badgeView.setLayoutParams(layoutParams);
        } else {
            badgeView.setText("99+");
            badgeView.setBackgroundResource(R.drawable.triver_tabbar_message_more_bg);
            badgeView.setVisibility(View.VISIBLE);
            int deviceHeight = CommonUtils.dp2px(16);

            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) badgeView.getLayoutParams();
            layoutParams.height = deviceHeight;
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            badgeView.setLayoutParams(layoutParams);
        }
    }

    private void setBadgeDot(TextView badgeView, boolean isShow) {
        if (isShow) {
            badgeView.setText("");
            badgeView.setBackgroundResource(R.drawable.triver_tabbar_message_dot_bg);
            badgeView.setVisibility(View.VISIBLE);
            // The dot is an 8dp square, which replaces the 16dp-high pill size used for counts.
            int dianSize = CommonUtils.dp2px(8);

            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) badgeView.getLayoutParams();
            layoutParams.height = dianSize;
            layoutParams.width = dianSize;
            badgeView.setLayoutParams(layoutParams);
        } else {
            badgeView.setText("");
            badgeView.setBackgroundResource(0);
            badgeView.setVisibility(View.GONE);
        }
    }
}
