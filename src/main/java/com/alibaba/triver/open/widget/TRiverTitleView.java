/*
 * Builds a title bar with a navigation row (left, center and right panels) and a bottom panel, and
 * manages the actions placed in them. Each added action's view goes into its panel, and the action
 * is recorded in one list tagged with a location code. Later style, background, logo, title and
 * listener calls are broadcast through that list to the actions implementing the matching
 * interface. The bar's height comes from the page-load proxy and is recalculated when a page is
 * attached.
 */
package com.alibaba.triver.open.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alibaba.alibctriver.R;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.triver.kit.api.Page;
import com.alibaba.triver.kit.api.model.NavigatorBarAnimType;
import com.alibaba.triver.kit.api.proxy.IPageLoadProxy;
import com.alibaba.triver.kit.api.utils.CommonUtils;
import com.alibaba.triver.kit.api.widget.Action;
import com.alibaba.triver.kit.api.widget.ITitleView;
import com.alibaba.triver.kit.api.widget.action.IAppLogoAction;
import com.alibaba.triver.kit.api.widget.action.IAppNameAction;
import com.alibaba.triver.kit.api.widget.action.IBackableAction;
import com.alibaba.triver.kit.api.widget.action.IBackgroundAction;
import com.alibaba.triver.kit.api.widget.action.ICloseableAction;

import java.util.ArrayList;
import java.util.List;

public class TRiverTitleView extends LinearLayout implements ITitleView {

    private ViewGroup titleBar;
    private ViewGroup bottomPanel;

    private LinearLayout center_panel;

    private LinearLayout left_panel;

    private LinearLayout right_panel;

    private Drawable bgDrawable;

    /**
     * Alpha (0-255) applied to every background drawable set afterwards; it starts fully opaque.
     */
    private int titleBarAlpha = 255;

    /**
     * The last style is kept so that actions added later receive it as soon as they are added.
     */
    protected String style;

    /**
     * Every added action, in insertion order, with location 0 for left, 1 for right, 2 for center
     * and 3 for bottom.
     */
    private List<Action> actions = new ArrayList<Action>();

    private Context context;

    public TRiverTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    public TRiverTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public TRiverTitleView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        setId(R.id.triver_title_bar_view);
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundResource(android.R.color.white);

        // Both layouts are inflated into this vertical layout, placing the navigation row above
        // the bottom panel.
        inflate(getContext(), R.layout.triver_navigationbar, this);
        titleBar = (ViewGroup) findViewById(R.id.titlebar);

        inflate(getContext(), R.layout.triver_navigatorbar_bottom, this);
        bottomPanel = (ViewGroup) findViewById(R.id.titleBarBottom);

        ViewGroup.LayoutParams params = titleBar.getLayoutParams();
        // The height is asked for with a null app here; attachPage asks again with the page's app.
        params.height = RVProxy.get(IPageLoadProxy.class).getDefaultTitleBarHeight(getContext(), null);
        titleBar.setLayoutParams(params);
        // From KitKat on, the bar sits under the status bar, so its height is added as top
        // padding, minus 3dp when the "ro.miui.notch" property is "1"; for example, a 72px status
        // bar at density 3 gives 72 - 9 = 63px.
        int topPadding = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            topPadding += CommonUtils.getStatusBarHeight(getContext());
            if ("1".equals(CommonUtils.get("ro.miui.notch"))) {
                topPadding -= CommonUtils.dip2px(getContext(), 3);
            }
        }
        // The left padding is kept, while the right and bottom padding are set to zero.
        titleBar.setPadding(titleBar.getPaddingLeft(), topPadding, 0, 0);
        right_panel = (LinearLayout) findViewById(R.id.right_panel);
        left_panel = (LinearLayout) findViewById(R.id.left_panel);
        center_panel = (LinearLayout) findViewById(R.id.center_panel);
    }

    @Override
    public View getContentView() {
        return this;
    }

    @Override
    public Drawable getContentBgDrawable() {
        return bgDrawable;
    }

    /**
     * 设置透明度（0-255）
     * @param alpha
     */
    public void setTitleBarAlpha(int alpha) {
        // The stored value also applies to drawables set later; the current drawable changes
        // immediately.
        titleBarAlpha = alpha;
        if (bgDrawable != null) {
            bgDrawable.setAlpha(alpha);
        }
    }

    @Override
    public void clearLeftActions() {
        left_panel.removeAllViews();
        // Iterating from the end keeps indices valid while removing; going forward would skip the
        // element after each removal.
        for (int i = actions.size() - 1; i >= 0; i--) {
            if (actions.get(i).location == 0) {
                actions.remove(i);
            }
        }
    }

    @Override
    public void addLeftAction(Action action) {
        if (action != null) {
            action.location = 0;
            actions.add(action);
            // The view comes from getView, which the actions cache, so the same instance can later
            // be found by removeAction.
            left_panel.addView(action.getView(getContext()));
            if (!TextUtils.isEmpty(style)) {
                action.setStyle(style);
            }
        }
    }

    @Override
    public void clearRightActions() {
        right_panel.removeAllViews();
        for (int i = actions.size() - 1; i >= 0; i--) {
            if (actions.get(i).location == 1) {
                actions.remove(i);
            }
        }
    }

    @Override
    public void addRightAction(Action action) {
        if (action != null) {
            actions.add(action);
            action.location = 1;
            // Inserting at index 0 puts the newest right action first: adding A and then B
            // displays B, A.
            right_panel.addView(action.getView(getContext()), 0);
            if (!TextUtils.isEmpty(style)) {
                action.setStyle(style);
            }
        }
    }

    @Override
    public void clearBottomAction() {
        bottomPanel.removeAllViews();
        for (int i = actions.size() - 1; i >= 0; i--) {
            if (actions.get(i).location == 3) {
                actions.remove(i);
            }
        }
    }

    @Override
    public void addBottomAction(Action action) {
        if (action != null) {
            action.location = 3;
            bottomPanel.addView(action.getView(getContext()));
            actions.add(action);
            if (!TextUtils.isEmpty(style)) {
                action.setStyle(style);
            }
        }
    }

    @Override
    public void clearCenterActions() {
        for (int i = actions.size() - 1; i >= 0; i--) {
            if (actions.get(i).location == 2) {
                actions.remove(i);
            }
        }
        center_panel.removeAllViews();
    }

    @Override
    public void addCenterAction(Action action, int index) {
        // Center actions are appended; the style is applied before the location is set.
        center_panel.addView(action.getView(getContext()));
        if (!TextUtils.isEmpty(style)) {
            action.setStyle(style);
        }
        action.location = 2;
        actions.add(action);
    }

    @Override
    public void removeAction(Action action) {
        if (action == null) {
            return;
        }
        actions.remove(action);
        // No location is recorded for lookup, so the action's cached view is removed from every
        // panel that might contain it.
        View view = action.getView(getContext());
        center_panel.removeView(view);
        left_panel.removeView(view);
        right_panel.removeView(view);
        bottomPanel.removeView(view);
    }

    @Override
    public void setTitleBarBgDrawable(Drawable drawable) {
        // The stored alpha is applied to the incoming drawable, and actions implementing
        // IBackgroundAction receive the same drawable.
        if (drawable != null) {
            drawable.setAlpha(titleBarAlpha);
        }
        bgDrawable = drawable;
        // Before Jelly Bean only the older setBackgroundDrawable is available.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            titleBar.setBackgroundDrawable(bgDrawable);
        } else {
            titleBar.setBackground(bgDrawable);
        }
        for (Action action : actions) {
            if (action instanceof IBackgroundAction) {
                ((IBackgroundAction)action).setTitleBarBgDrawable(drawable);
            }
        }
    }

    @Override
    public void setTitleBarBgColor(int color) {
        // A colour is wrapped in a new ColorDrawable so that it follows the same alpha rule as a
        // supplied drawable.
        Drawable drawable = new ColorDrawable(color);
        drawable.setAlpha(titleBarAlpha);
        bgDrawable = drawable;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            titleBar.setBackgroundDrawable(bgDrawable);
        } else {
            titleBar.setBackground(bgDrawable);
        }
        //回调给actions
        for (Action action : actions) {
            if (action instanceof IBackgroundAction) {
                ((IBackgroundAction)action).setTitleBarBgDrawable(bgDrawable);
            }
        }
    }

    public int getBarHeight() {
        // Returns the height last set on the bar's layout params, which comes from the page-load
        // proxy.
        ViewGroup.LayoutParams layoutParams = titleBar.getLayoutParams();
        return layoutParams.height;
    }

    @Override
    public void setLogo(String logo) {
        // Logo, title and listener setters reach only actions that are already added; actions
        // added afterwards do not receive earlier values.
        for (Action action : actions) {
            if (action instanceof IAppLogoAction) {
                ((IAppLogoAction)action).setLogo(logo);
            }
        }
    }

    public void setLogo(Drawable drawable) {
        for (Action action : actions) {
            if (action instanceof IAppLogoAction) {
                ((IAppLogoAction)action).setLogo(drawable);
            }
        }
    }

    @Override
    public void setTitle(String title) {
        for (Action action : actions) {
            if (action instanceof IAppNameAction) {
                ((IAppNameAction)action).setName(title);
            }
        }
    }

    public void setOnBackClickListener(OnClickListener listener) {
        for (Action action : actions) {
            if (action instanceof IBackableAction) {
                ((IBackableAction)action).setOnBackClickListener(listener);
            }
        }
    }

    public void setOnCloseClickListener(OnClickListener listener) {
        for (Action action : actions) {
            if (action instanceof ICloseableAction) {
                ((ICloseableAction)action).setOnCloseClickListener(listener);
            }
        }
    }
    public void showActions() {
        for (Action action : actions) {
            // The stored style is reapplied on each show, so actions reflect the latest style.
            action.onShow();
            if (!TextUtils.isEmpty(style)) {
                action.setStyle(style);
            }
        }
    }

    public void destroyActions() {
        for (Action action : actions) {
            action.onDestroy();
        }
    }

    public void hideActions() {
        for (Action action : actions) {
            action.onHide();
        }
    }

    @Override
    public void showTitleBar(NavigatorBarAnimType animType) {
    
    }
    
    @Override
    public void hideTitleBar(NavigatorBarAnimType animType) {
    
    }
    
    @Override
    public void setStyle(String style) {
        this.style = style;
        for (Action action : actions) {
            action.setStyle(style);
        }
    }

    @Override
    public void attachPage(Page page) {
        ViewGroup.LayoutParams params = titleBar.getLayoutParams();
        // The height is recalculated with this page's app, replacing the app-less value set in
        // initViews.
        params.height = RVProxy.get(IPageLoadProxy.class).getDefaultTitleBarHeight(getContext(), page.getApp());
        titleBar.setLayoutParams(params);
    }

    @Override
    public <T> T getAction(Class<T> actionType) {
        for (Action action : actions) {
            // Returns the first matching action in insertion order, or null when none matches.
            if (actionType.isInstance(action)) {
                return (T) action;
            }
        }
        return null;
    }

    @Override
    public List<Action> getActions() {
        // Returns the live list, so changes made by callers alter the bar's own records without
        // updating the panels.
        return this.actions;
    }
}
