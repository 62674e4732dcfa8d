/*
 * Menu contract: show, hide and reset the menu, add or remove built-in items by MENU_TYPE, and
 * hide an extra view. Custom items are added by id with either a text name or an int icon, and
 * clicks come back through OnMenuItemClickListener.
 */
package com.alibaba.triver.kit.api.widget.action;

/**
 * ClassName: IMenuAction
 */

public interface IMenuAction {
    enum MENU_TYPE {
        SHARE, ABOUT, COMPLAINTS, HOME, AUTHORIZE_SETTING, DEBUG, COMMENT, CUSTOM
    }

    interface OnMenuItemClickListener{
        void onItemClick(String key);
    }

    void showMenu();

    void hideMenu();

    void resetMenu();

    void addItem(IMenuAction.MENU_TYPE type);

    void removeItem(IMenuAction.MENU_TYPE type);

    void hideExtraView();

    void addCustomItem(String id, String name, IMenuAction.OnMenuItemClickListener itemClickListener);
    void addCustomItem(String id, int icon, IMenuAction.OnMenuItemClickListener itemClickListener);
}
