/*
 * Exposes title-bar operations to mini-app pages as bridge actions, each marked to run on the UI
 * thread. Every action except getStatusBarHeight first resolves the page's title bar, accepts only
 * a TriverTitleBar with a non-null ITitleBar view, and then delegates to that view. Image
 * parameters take one of two routes: references that are not internal go to the view as strings,
 * while internal paths are joined to the app's onlineHost start parameter, loaded through the
 * app's ResourceLoadPoint and decoded into a BitmapDrawable. Click listeners created here send
 * named events back to the page's render through EngineUtils.sendToRender, and the class keeps no
 * fields or shared state between calls.
 */
package com.alibaba.triver.bridge;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.engine.api.EngineUtils;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeResponse;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingNode;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingParam;
import com.alibaba.ariver.engine.api.extensions.resources.model.ResourceLoadContext;
import com.alibaba.ariver.engine.api.resources.Resource;
import com.alibaba.ariver.engine.api.resources.ResourceLoadPoint;
import com.alibaba.ariver.kernel.api.annotation.ActionFilter;
import com.alibaba.ariver.kernel.api.annotation.AutoCallback;
import com.alibaba.ariver.kernel.api.annotation.ThreadType;
import com.alibaba.ariver.kernel.api.extension.ExtensionPoint;
import com.alibaba.ariver.kernel.api.extension.bridge.BridgeExtension;
import com.alibaba.ariver.kernel.api.security.Permission;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.utils.BundleUtils;
import com.alibaba.ariver.kernel.common.utils.FileUtils;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.content.TriverTitleBar;
import com.alibaba.triver.kit.api.model.NavigatorBarAnimType;
import com.alibaba.triver.kit.api.utils.CommonUtils;
import com.alibaba.triver.kit.api.widget.ITitleBar;
import com.alibaba.triver.kit.api.widget.action.IFavorAction;
import com.alibaba.triver.kit.api.widget.action.IMenuAction;
import com.alibaba.triver.utils.ResourceUtils;

/**
 * Title Bar Bridge Extension
 */

public class TitleBarBridge implements BridgeExtension {

    /**
     * Reports the status bar height measured from the app's Android context, wrapped as the named
     * value "data". Without an app or an app context it answers UNKNOWN_ERROR instead of a height.
     */
    @ThreadType(ExecutorType.UI)
    @ActionFilter
    @AutoCallback
    public BridgeResponse getStatusBarHeight(@BindingNode(App.class) App app) {
        if (app != null && app.getAppContext() != null) {
            return new BridgeResponse.NamedValue("data",
                    CommonUtils.getStatusBarHeight(app.getAppContext().getContext()));
        }
        return BridgeResponse.UNKNOWN_ERROR;
    }

    /**
     * Adds one left-side item whose click raises the given event on the page's render. The icon
     * wins over the text: when both are given, only the icon is added. When both are empty,
     * nothing is added and SUCCESS is still returned.
     */
    @ThreadType(ExecutorType.UI)
    @ActionFilter
    @AutoCallback
    public BridgeResponse setLeftItem(@BindingParam("icon") String icon, @BindingParam("text") String text,
                              @BindingParam("event") final String eventName, @BindingNode(Page.class) final Page page) {
        // The app is required because its start params supply onlineHost below. A title bar of any
        // type other than TriverTitleBar is refused with FORBIDDEN_ERROR.
        if (page == null || page.getApp() == null || !(page.getPageContext().getTitleBar() instanceof TriverTitleBar)) {
            return BridgeResponse.FORBIDDEN_ERROR;
        }
        ITitleBar titleBarView = ((TriverTitleBar)page.getPageContext().getTitleBar()).getTitleBarView();
        if (titleBarView == null) {
            return BridgeResponse.FORBIDDEN_ERROR;
        }
        // The listener captures page and eventName, which is why both are final. The event goes to
        // the render the page holds when the click happens, and it carries no payload.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dispatch click event to render
                EngineUtils.sendToRender(page.getRender(), eventName, null, null);
            }
        };
        if (!TextUtils.isEmpty(icon)) {
            // onlineHost is read from the app's start params and is the base against which
            // internal icon paths are resolved.
            final String onlineHost = BundleUtils.getString(page.getApp().getStartParams(), "onlineHost");
            // Icon references that are not internal go to the title bar as the raw string, so
            // loading them is left to the title bar view.
            if (ResourceUtils.getResourceType(icon, onlineHost) != ResourceUtils.ResourceType.INTERNAL) {
                titleBarView.addLeftButton(icon, clickListener);
            } else {
                // An internal path that already starts with onlineHost is used as it is. Any other
                // path is joined after onlineHost, so a relative "img/back.png" becomes onlineHost
                // combined with "img/back.png".
                String iconPath =  icon.startsWith(onlineHost) ? icon : FileUtils.combinePath(onlineHost, icon);
                // The load point is created on the app node, so the load runs through the resource
                // extensions bound to this app. The returned bytes are then decoded into a bitmap
                // and wrapped as a drawable for the button.
                ResourceLoadPoint loadPoint = ((ResourceLoadPoint) ExtensionPoint.as(ResourceLoadPoint.class)
                        .node(page.getApp()).create());
                Resource res = loadPoint.load(ResourceLoadContext.newBuilder()
                        .originUrl(iconPath).build());
                // When the resource cannot be loaded, no button is added and the call still
                // returns SUCCESS.
                if (res != null) {
                    byte[] bytes = res.getBytes();
                    Bitmap icon2bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    BitmapDrawable icon2Drawable = new BitmapDrawable(icon2bitmap);
                    titleBarView.addLeftButton(icon2Drawable, clickListener);
                }
            }

        } else if (!TextUtils.isEmpty(text)) {
            titleBarView.addLeftText(text, clickListener);
        }
        return BridgeResponse.SUCCESS;
    }


    /**
     * Mirrors setLeftItem for the right side, with the same checks, the same icon-before-text rule
     * and the same path resolution. The difference is that buttons and text go through
     * addRightButton and addRightText.
     */
    @ThreadType(ExecutorType.UI)
    @ActionFilter
    @AutoCallback
    public BridgeResponse setRightItem(@BindingParam("icon") String icon, @BindingParam("text") String text,
                              @BindingParam("event") final String eventName, @BindingNode(Page.class) final Page page) {
        if (page == null || page.getApp() == null || !(page.getPageContext().getTitleBar() instanceof TriverTitleBar)) {
            return BridgeResponse.FORBIDDEN_ERROR;
        }

        ITitleBar titleBarView = ((TriverTitleBar)page.getPageContext().getTitleBar()).getTitleBarView();

        if (titleBarView == null) {
            return BridgeResponse.FORBIDDEN_ERROR;
        }
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dispatch click event to render
                EngineUtils.sendToRender(page.getRender(), eventName, null, null);
            }
        };
        if (!TextUtils.isEmpty(icon)) {
            final String onlineHost = BundleUtils.getString(page.getApp().getStartParams(), "onlineHost");
            if (ResourceUtils.getResourceType(icon, onlineHost) != ResourceUtils.ResourceType.INTERNAL) {
                titleBarView.addRightButton(icon, clickListener);
            } else {
                // Uses the same prefix rule as the left item: paths already under onlineHost keep
                // their form, and all others get onlineHost joined in front.
                String iconPath =  icon.startsWith(onlineHost) ? icon : FileUtils.combinePath(onlineHost, icon);
                ResourceLoadPoint loadPoint = ((ResourceLoadPoint) ExtensionPoint.as(ResourceLoadPoint.class)
                        .node(page.getApp()).create());
                Resource res = loadPoint.load(ResourceLoadContext.newBuilder()
                        .originUrl(iconPath).build());
                if (res != null) {
                    byte[] bytes = res.getBytes();
                    Bitmap icon2bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    BitmapDrawable icon2Drawable = new BitmapDrawable(icon2bitmap);
                    titleBarView.addRightButton(icon2Drawable, clickListener);
                }
            }
        } else if (!TextUtils.isEmpty(text)) {
            titleBarView.addRightText(text, clickListener);
        }

        return BridgeResponse.SUCCESS;
    }
    
    /**
     * Applies several independent style changes in one call, in this order: background (image
     * before color), bottom border color, title with optional image, optional reset, then text
     * style. Each part is skipped when its parameter is empty, so a call that carries only
     * borderBottomColor changes just the border.
     */
    @ThreadType(ExecutorType.UI)
    @ActionFilter
    @AutoCallback
    public BridgeResponse setNavigationBarStyle(@BindingParam("backgroundColor") String backgroundColor,
                                        @BindingParam("backgroundBg") String backgroundBg,
                                        @BindingParam("barTextStyle") String barTextStyle,
                                        @BindingParam(value = "title", stringDefault = "notSetTitle") String title,
                                        @BindingParam("image") String image,
                                        @BindingParam("borderBottomColor") String borderBottomColor,
                                        @BindingParam("reset") boolean reset,
                                        @BindingNode(Page.class) final Page page) {
        if (page == null || page.getApp() == null) {
            return BridgeResponse.FORBIDDEN_ERROR;
        }
        if (!(page.getPageContext().getTitleBar() instanceof TriverTitleBar)) {
            return BridgeResponse.FORBIDDEN_ERROR;
        }
        ITitleBar titleBarView = ((TriverTitleBar)page.getPageContext().getTitleBar()).getTitleBarView();

        if (titleBarView == null) {
            return BridgeResponse.FORBIDDEN_ERROR;
        }
        final String onlineHost = BundleUtils.getString(page.getApp().getStartParams(), "onlineHost");
        // backgroundBg wins over backgroundColor. When both are given, only the image is applied
        // and the color is ignored.
        if (!TextUtils.isEmpty(backgroundBg)) {
            if (ResourceUtils.getResourceType(backgroundBg, onlineHost) != ResourceUtils.ResourceType.INTERNAL) {
                titleBarView.setTitleBarBgDrawable(backgroundBg);
            } else {
                // An internal background path is resolved against onlineHost and then loaded and
                // decoded like the item icons. A failed load leaves the background unchanged and
                // the call goes on with the remaining parts.
                String bgPath =  backgroundBg.startsWith(onlineHost) ? backgroundBg : FileUtils.combinePath(onlineHost, backgroundBg);
                ResourceLoadPoint loadPoint = ((ResourceLoadPoint) ExtensionPoint.as(ResourceLoadPoint.class)
                        .node(page.getApp()).create());
                Resource res = loadPoint.load(ResourceLoadContext.newBuilder()
                        .originUrl(bgPath).build());
                if (res != null) {
                    byte[] bytes = res.getBytes();
                    Bitmap bg2bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    BitmapDrawable bg2Drawable = new BitmapDrawable(bg2bitmap);
                    titleBarView.setTitleBarBgDrawable(bg2Drawable);
                }
            }
        } else if (!TextUtils.isEmpty(backgroundColor)) {
            titleBarView.setTitleBarBgColor(backgroundColor);
        }
        if(!TextUtils.isEmpty(borderBottomColor)){
            titleBarView.setBorderBottomColor(borderBottomColor);
        }
        // The title parameter defaults to the marker "notSetTitle" when the caller omits it, so
        // every setTitle call below is skipped unless a title was sent. For example, a call with
        // an image but no title shows neither the title nor the image. An explicit empty title is
        // not the marker, so it is still set.
        if (!TextUtils.isEmpty(image)) {
            if (ResourceUtils.getResourceType(image, onlineHost) != ResourceUtils.ResourceType.INTERNAL) {
                if(!TextUtils.equals(title,"notSetTitle"))
                    titleBarView.setTitle(title, null, image,null);
            } else {
                // An internal title image is resolved and decoded the same way as the background.
                // It is then passed in the drawable slot of setTitle next to the title text.
                String imagePath =  image.startsWith(onlineHost) ? image : FileUtils.combinePath(onlineHost, image);
                ResourceLoadPoint loadPoint = ((ResourceLoadPoint) ExtensionPoint.as(ResourceLoadPoint.class)
                        .node(page.getApp()).create());
                Resource res = loadPoint.load(ResourceLoadContext.newBuilder()
                        .originUrl(imagePath).build());
                if (res != null) {
                    byte[] bytes = res.getBytes();
                    Bitmap logo = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    BitmapDrawable titleDrawable = new BitmapDrawable(logo);
                    if(!TextUtils.equals(title,"notSetTitle"))
                        titleBarView.setTitle(title, null, titleDrawable, null);
                }
            }
        } else if(!TextUtils.equals(title,"notSetTitle"))
            titleBarView.setTitle(title, null, image,null);

        // Maps barTextStyle aliases: "white" and "light" become "light", and "black" and "dark"
        // become "dark". Any other value passes through unchanged, so "gray" reaches setStyle as
        // "gray".
        String style = barTextStyle;
        if ("white".equals(style) || "light".equals(style)) {
            style = "light";
        } else if ("black".equals(style) || "dark".equals(style)) {
            style = "dark";
        }

        // reset runs after the background, border and title steps and before the style is applied.
        // This means a style sent in the same call is set after the reset.
        if (reset) {
            titleBarView.reset();
        }
        // A null or empty style skips setStyle and leaves the current text style in place.
        if(!TextUtils.isEmpty(style))
            titleBarView.setStyle(style);

        return BridgeResponse.SUCCESS;
    }

    /**
     * These are lifecycle hooks from BridgeExtension. Nothing is set up or released, because the
     * class keeps no state.
     */
    @Override
    public void onInitialized() {

    }

    @Override
    public void onFinalized() {

    }
    
    /**
     * Shows the title bar with an animation chosen from two strings. An animation is used only
     * when animation is exactly "true"; then "alpha" maps to ALPHA, "translate" maps to TRANS, and
     * anything else, null included, maps to OTHER. Any other animation value, such as "false" or
     * an absent one, selects NULL.
     */
    @ThreadType(ExecutorType.UI)
    @ActionFilter
    @AutoCallback
    public BridgeResponse showNavigatorBar(@BindingParam("animationType") String animationType,
                                   @BindingParam("animation") String animation,
                                   @BindingNode(Page.class) Page page) {
        if (page.getPageContext().getTitleBar() instanceof TriverTitleBar) {
            ITitleBar titleBar = ((TriverTitleBar)page.getPageContext().getTitleBar()).getTitleBarView();
            if (titleBar != null) {
                NavigatorBarAnimType navigatorBarAnimType = null;
                if ("true".equals(animation)) {
                    if ("alpha".equals(animationType)) {
                        navigatorBarAnimType = NavigatorBarAnimType.ALPHA;
                    } else if ("translate".equals(animationType)) {
                        navigatorBarAnimType = NavigatorBarAnimType.TRANS;
                    } else {
                        navigatorBarAnimType = NavigatorBarAnimType.OTHER;
                    }
                } else {
                    navigatorBarAnimType = NavigatorBarAnimType.NULL;
                }
                // The view's boolean decides the outcome. On true, the page's title is made
                // non-transparent. On false, FORBIDDEN_ERROR is returned and the transparency is
                // left as it was.
                boolean ret = titleBar.showTitleBar(navigatorBarAnimType);
                if (ret) {
                    page.getPageContext().applyTransparentTitle(false);
                } else {
                    return BridgeResponse.FORBIDDEN_ERROR;
                }
                return BridgeResponse.SUCCESS;
            } else {
                return BridgeResponse.FORBIDDEN_ERROR;
            }
        } else {
            return BridgeResponse.FORBIDDEN_ERROR;
        }
    }
    
    /**
     * Counterpart of showNavigatorBar, with the same mapping from the animation strings to
     * NavigatorBarAnimType.
     */
    @ThreadType(ExecutorType.UI)
    @ActionFilter
    @AutoCallback
    public BridgeResponse hideNavigatorBar(@BindingParam("animationType") String animationType,
                                   @BindingParam("animation") String animation,
                                   @BindingNode(Page.class) Page page) {
        if (page.getPageContext().getTitleBar() instanceof TriverTitleBar) {
            ITitleBar titleBar = ((TriverTitleBar)page.getPageContext().getTitleBar()).getTitleBarView();
            if (titleBar != null) {
                NavigatorBarAnimType navigatorBarAnimType = null;
                if ("true".equals(animation)) {
                    if ("alpha".equals(animationType)) {
                        navigatorBarAnimType = NavigatorBarAnimType.ALPHA;
                    } else if ("translate".equals(animationType)) {
                        navigatorBarAnimType = NavigatorBarAnimType.TRANS;
                    } else {
                        navigatorBarAnimType = NavigatorBarAnimType.OTHER;
                    }
                } else {
                    navigatorBarAnimType = NavigatorBarAnimType.NULL;
                }
                boolean ret = titleBar.hideTitleBar(navigatorBarAnimType);
                if (ret) {
                    // After a successful hide, the page switches to a transparent title, the
                    // reverse of showNavigatorBar. A refused hide leaves the title as it was and
                    // answers FORBIDDEN_ERROR.
                    page.getPageContext().applyTransparentTitle(true);
                } else {
                    return BridgeResponse.FORBIDDEN_ERROR;
                }
                return BridgeResponse.SUCCESS;
            } else {
                return BridgeResponse.FORBIDDEN_ERROR;
            }
        } else {
            return BridgeResponse.FORBIDDEN_ERROR;
        }
    }

    /**
     * Forwards to the view's hideBackHome and turns its boolean into SUCCESS or FORBIDDEN_ERROR. A
     * missing or foreign title bar also gives FORBIDDEN_ERROR.
     */
    @ThreadType(ExecutorType.UI)
    @ActionFilter
    @AutoCallback
    public BridgeResponse hideBackHome(@BindingNode(Page.class) Page page) {
        if (page.getPageContext().getTitleBar() instanceof TriverTitleBar) {
            ITitleBar titleBar = ((TriverTitleBar)page.getPageContext().getTitleBar()).getTitleBarView();
            if (titleBar != null) {
                if (titleBar.hideBackHome()) {
                    return BridgeResponse.SUCCESS;
                } else {
                    return BridgeResponse.FORBIDDEN_ERROR;
                }
            } else {
                return BridgeResponse.FORBIDDEN_ERROR;
            }
        } else {
            return BridgeResponse.FORBIDDEN_ERROR;
        }
    }
    
    /**
     * Same pattern as hideBackHome, this time delegating to showBackToHomepage.
     */
    @ThreadType(ExecutorType.UI)
    @ActionFilter
    @AutoCallback
    public BridgeResponse showBackToHomepage(@BindingNode(Page.class) Page page) {
        if (page.getPageContext().getTitleBar() instanceof TriverTitleBar) {
            ITitleBar titleBar = ((TriverTitleBar)page.getPageContext().getTitleBar()).getTitleBarView();
            if (titleBar != null) {
                if (titleBar.showBackToHomepage()) {
                    return BridgeResponse.SUCCESS;
                } else {
                    return BridgeResponse.FORBIDDEN_ERROR;
                }
            } else {
                return BridgeResponse.FORBIDDEN_ERROR;
            }
        } else {
            return BridgeResponse.FORBIDDEN_ERROR;
        }
    }
    
    /**
     * Passes color to the view's setBackButton without checking it. A false result from the view
     * is reported as FORBIDDEN_ERROR.
     */
    @ThreadType(ExecutorType.UI)
    @ActionFilter
    @AutoCallback
    public BridgeResponse setBackButton(@BindingParam("color") String color,
                                @BindingNode(Page.class) Page page) {
        if (page.getPageContext().getTitleBar() instanceof TriverTitleBar) {
            ITitleBar titleBar = ((TriverTitleBar)page.getPageContext().getTitleBar()).getTitleBarView();
            if (titleBar != null) {
                if (titleBar.setBackButton(color)) {
                    return BridgeResponse.SUCCESS;
                } else {
                    return BridgeResponse.FORBIDDEN_ERROR;
                }
            } else {
                return BridgeResponse.FORBIDDEN_ERROR;
            }
        } else {
            return BridgeResponse.FORBIDDEN_ERROR;
        }
    }

    /**
     * Binds the favor button's click to an event that carries the caller's data. The favor action
     * is created on demand when it does not exist yet.
     */
    @ThreadType(ExecutorType.UI)
    @ActionFilter
    @AutoCallback
    public BridgeResponse registerFavorEvent(@BindingParam("event") final String eventName,
                                     @BindingParam("data") final JSONObject data,
                                     @BindingNode(Page.class) final Page page) {
        if (!(page.getPageContext().getTitleBar() instanceof TriverTitleBar)) {
            return BridgeResponse.FORBIDDEN_ERROR;
        }
        ITitleBar titleBarView = ((TriverTitleBar)page.getPageContext().getTitleBar()).getTitleBarView();
        if (titleBarView == null) {
            return BridgeResponse.FORBIDDEN_ERROR;
        }
        // When no favor action exists yet, enableFavor is called and the lookup is repeated.
        // FORBIDDEN_ERROR is returned only if the action is still absent after enabling.
        IFavorAction favorAction = titleBarView.getAction(IFavorAction.class);
        if (favorAction == null) {
            titleBarView.enableFavor();
            favorAction = titleBarView.getAction(IFavorAction.class);
        }
        if (favorAction != null) {
            // The data is wrapped at click time under the key "data". For example, data {"id":1}
            // reaches the render as {"data":{"id":1}} under eventName.
            favorAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONObject params = new JSONObject();
                    params.put("data", data);
                    // dispatch click event to render
                    EngineUtils.sendToRender(page.getRender(), eventName, params, null);
                }
            });
            return BridgeResponse.SUCCESS;
        }
        return BridgeResponse.FORBIDDEN_ERROR;
    }

    /**
     * Switches the displayed favor status only when a favor action already exists. Unlike
     * registerFavorEvent it never calls enableFavor, so calling it before registration yields
     * FORBIDDEN_ERROR.
     */
    @ThreadType(ExecutorType.UI)
    @ActionFilter
    @AutoCallback
    public BridgeResponse changeFavorStatus(@BindingParam("status") boolean status,
                                    @BindingNode(Page.class) final Page page) {
        if (page.getPageContext().getTitleBar() instanceof TriverTitleBar) {
            ITitleBar titleBarView = ((TriverTitleBar)page.getPageContext().getTitleBar()).getTitleBarView();
            if (titleBarView == null) {
                return BridgeResponse.FORBIDDEN_ERROR;
            }
            IFavorAction favorAction = titleBarView.getAction(IFavorAction.class);
            if (favorAction != null) {
                favorAction.switchFavorStatus(status);
                return BridgeResponse.SUCCESS;
            }
        }
        return BridgeResponse.FORBIDDEN_ERROR;
    }

    /**
     * Adds a menu entry through the addRightText(eventName, data) overload, and only when the
     * title bar has no favor action. An existing favor action gives FORBIDDEN_ERROR, which keeps
     * the two right-side features apart.
     */
    @ThreadType(ExecutorType.UI)
    @ActionFilter
    @AutoCallback
    public BridgeResponse addMenu(@BindingParam("event") String eventName,
                                     @BindingParam("data") JSONObject data,
                                     @BindingNode(Page.class) Page page) {
        if (page == null || page.getPageContext() == null || !(page.getPageContext().getTitleBar() instanceof TriverTitleBar)) {
            return BridgeResponse.FORBIDDEN_ERROR;
        }

        ITitleBar titleBarView = ((TriverTitleBar)page.getPageContext().getTitleBar()).getTitleBarView();
        // Here a missing title bar view answers SUCCESS and nothing is added.
        if (titleBarView == null) {
            return BridgeResponse.SUCCESS;
        }
        IFavorAction favorAction = titleBarView.getAction(IFavorAction.class);
        if (favorAction != null) {
            return BridgeResponse.FORBIDDEN_ERROR;
        }
        boolean ret = titleBarView.addRightText(eventName,data);
        return ret ? BridgeResponse.SUCCESS : BridgeResponse.SUCCESS;
    }

    /**
     * Opens the title bar's menu action. A missing page, app, TriverTitleBar, view or menu action
     * all answer NOT_FOUND rather than the FORBIDDEN_ERROR used by the other actions.
     */
    @ThreadType(ExecutorType.UI)
    @ActionFilter
    @AutoCallback
    public BridgeResponse showGlobalMenu(@BindingNode(Page.class) Page page) {
        if (page == null || page.getApp() == null || !(page.getPageContext().getTitleBar() instanceof TriverTitleBar)) {
            return BridgeResponse.NOT_FOUND;
        }
        ITitleBar titleBarView = ((TriverTitleBar)page.getPageContext().getTitleBar()).getTitleBarView();
        if (titleBarView== null) {
            return BridgeResponse.NOT_FOUND;
        }
        IMenuAction menuAction = titleBarView.getAction(IMenuAction.class);
        if(menuAction==null){
            return BridgeResponse.NOT_FOUND;
        }
        menuAction.showMenu();
        return BridgeResponse.SUCCESS;
    }

    /**
     * Closes the menu under the same NOT_FOUND rules as showGlobalMenu.
     */
    @ThreadType(ExecutorType.UI)
    @ActionFilter
    @AutoCallback
    public BridgeResponse hideGlobalMenu(@BindingNode(Page.class) Page page) {
        if (page == null || page.getApp() == null || !(page.getPageContext().getTitleBar() instanceof TriverTitleBar)) {
            return BridgeResponse.NOT_FOUND;
        }
        ITitleBar titleBarView = ((TriverTitleBar)page.getPageContext().getTitleBar()).getTitleBarView();
        if (titleBarView== null) {
            return BridgeResponse.NOT_FOUND;
        }
        IMenuAction menuAction = titleBarView.getAction(IMenuAction.class);
        if(menuAction==null){
            return BridgeResponse.NOT_FOUND;
        }
        menuAction.hideMenu();
        return BridgeResponse.SUCCESS;
    }

    /**
     * Supplies no Permission object for this extension's actions.
     */
    @Override
    public Permission permit() {
        return null;
    }

}
