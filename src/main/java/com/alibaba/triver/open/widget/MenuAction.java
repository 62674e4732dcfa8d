/*
 * Keeps an ordered list of built-in menu types, starting with SHARE, and a list of custom entries
 * stored as {id, title, listener} arrays. Clicking the more button builds a PopupMenu from
 * getItemNames and numbers the items, so ids below the built-in count map to built-in types and
 * the rest map to custom entries in the order they were added. Built-in HOME and SHARE act on the
 * attached page; custom items call their listener with their id.
 */
package com.alibaba.triver.open.widget;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.triver.app.AppNavigator;
import com.alibaba.triver.kit.api.Page;
import com.alibaba.triver.kit.api.proxy.IShareProxy;
import com.alibaba.triver.kit.api.widget.action.IMenuAction;

import java.util.ArrayList;
import java.util.List;

/**
 * The "more" button of the title bar and its menu: built-in items (share, back to home, ...) and the app's
 * custom ones. showMenu/hideMenu show and hide the button.
 */
public class MenuAction extends ImageAction implements IMenuAction {
    /**
     * The order matters: an index in this list is the popup item id for that built-in entry.
     */
    private final List<MENU_TYPE> items = new ArrayList<MENU_TYPE>();
    /**
     * Each array is {id, title, listener}; popup and getItemNames read slots 0, 1 and 2 by
     * position.
     */
    private final List<Object[]> customItems = new ArrayList<Object[]>();
    private Context context;
    private Page page;
    private View view;

    public MenuAction() {
        items.add(MENU_TYPE.SHARE);
    }

    @Override
    public View getView(Context context) {
        if (view != null) {
            return view;
        }
        // The context is kept for the popup and the share call; it is null until getView runs.
        this.context = context;
        view = super.getView(context);
        view.setContentDescription("更多");
        loadImageDrawable(context.getResources().getDrawable(android.R.drawable.ic_menu_more), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup(v);
            }
        });
        return view;
    }

    @Override
    public void attatchPage(Page page) {
        super.attatchPage(page);
        this.page = page;
    }

    /** The item titles, built-in ones first, as the menu shows them. */
    public List<String> getItemNames() {
        List<String> names = new ArrayList<String>();
        for (MENU_TYPE type : items) {
            names.add(nameOf(type));
        }
        for (Object[] custom : customItems) {
            // Slot 1 is the title; for the icon overload it holds the id.
            names.add(String.valueOf(custom[1]));
        }
        return names;
    }

    private void popup(View anchor) {
        PopupMenu popupMenu = new PopupMenu(context, anchor);
        List<String> names = getItemNames();
        for (int i = 0; i < names.size(); i++) {
            // The item id and order are both the list index, which the click handler below maps
            // back.
            popupMenu.getMenu().add(0, i, i, names.get(i));
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int index = item.getItemId();
                // With [SHARE, HOME] and one custom item, id 2 maps to customItems index 0.
                if (index < items.size()) {
                    onBuiltInItem(items.get(index));
                } else {
                    Object[] custom = customItems.get(index - items.size());
                    // A custom item added with a null listener is shown but does nothing when
                    // chosen.
                    if (custom[2] != null) {
                        ((OnMenuItemClickListener) custom[2]).onItemClick((String) custom[0]);
                    }
                }
                return true;
            }
        });
        popupMenu.show();
    }

    private void onBuiltInItem(MENU_TYPE type) {
        // Without an attached page, built-in items do nothing.
        if (page == null) {
            return;
        }
        // Built-in types other than HOME and SHARE only show their title; choosing them does
        // nothing here.
        if (type == MENU_TYPE.HOME && page.getApp() instanceof AppNavigator) {
            ((AppNavigator) page.getApp()).popToHome();
        } else if (type == MENU_TYPE.SHARE && page.getApp() != null) {
            IShareProxy.ShareInfo shareInfo = new IShareProxy.ShareInfo();
            // Shares the app's start URL together with the current page path.
            shareInfo.url = page.getApp().getStartUrl();
            shareInfo.path = page.getPagePath();
            shareInfo.from = IShareProxy.ShareInfo.FROM_FRAME;
            shareInfo.originFrom = "menu";
            RVProxy.get(IShareProxy.class).share(context, page, shareInfo, null);
        }
    }

    private static String nameOf(MENU_TYPE type) {
        switch (type) {
            case SHARE:
                return "分享";
            case ABOUT:
                return "关于";
            case COMPLAINTS:
                return "投诉";
            case HOME:
                return "回到首页";
            case AUTHORIZE_SETTING:
                return "授权管理";
            case DEBUG:
                return "调试";
            case COMMENT:
                return "评价";
            default:
                // Types without a label here show their enum name.
                return type.name();
        }
    }

    @Override
    public void showMenu() {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideMenu() {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void resetMenu() {
        // Restores the starting state: only SHARE and no custom items.
        items.clear();
        items.add(MENU_TYPE.SHARE);
        customItems.clear();
    }

    @Override
    public void addItem(MENU_TYPE type) {
        // Duplicates are skipped, so each type appears once; new types go after the existing ones.
        if (!items.contains(type)) {
            items.add(type);
        }
    }

    @Override
    public void removeItem(MENU_TYPE type) {
        items.remove(type);
    }

    @Override
    public void hideExtraView() {
    }

    @Override
    public void addCustomItem(String id, String name, OnMenuItemClickListener itemClickListener) {
        // Custom ids are not checked for duplicates, so adding the same id twice shows two items.
        customItems.add(new Object[]{id, name, itemClickListener});
    }

    @Override
    public void addCustomItem(String id, int icon, OnMenuItemClickListener itemClickListener) {
        // The icon is not stored; the id is also used as the shown title.
        customItems.add(new Object[]{id, id, itemClickListener});
    }
}
