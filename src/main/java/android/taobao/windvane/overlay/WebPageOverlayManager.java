/*
 * Manages overlays drawn over a web page: a loading view, an error view, a navigation bar and a
 * sliding tip banner. Loading, error and tip views are added as siblings of hostView in its
 * parent, or in the grandparent when adding to the parent throws. The show methods for loading and
 * error create a default view on first use, bring it to the front and make it visible; hide
 * methods set views GONE. The error view always sits inside errorContainer, whose visibility
 * drives errorShowing. The blocked flag is only stored and reported here.
 */
package android.taobao.windvane.overlay;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.taobao.windvane.view.AbstractNaviBar;
import android.taobao.windvane.view.WebErrorView;
import android.taobao.windvane.view.WebWaitingView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicBoolean;

public class WebPageOverlayManager {
    /**
     * 上下文
     */
    private Context context;
    /**
     * web外层view容器
     */
    private View hostView;
    private boolean blocked = false;
    /**
     * 等待view，用于显示loading
     */
    private View waitingView = null;
    /**
     * 错误view，用于显示加载错误信息
     */
    private View errorView = null;
    /**
     * 包裹errorView的容器，最终挂到页面上
     */
    private LinearLayout errorContainer;
    /**
     * Only one bar is held; setNaviBar hides the previous one before replacing it.
     */
    private AbstractNaviBar naviBar = null;
    /**
     * The banner currently in use, or null. showTip creates it, and the hide animation's listener
     * clears it after detaching it.
     */
    private TextView tipView = null;
    /**
     * 用于控制tipViewOnclick
     */
    private boolean tipClickable = true;
    /**
     * 用于控制errorView有一个在创建控制中
     */
    private AtomicBoolean errorAttaching = new AtomicBoolean(false);
    /**
     * 标记错误页面正在显示
     */
    private boolean errorShowing = false;

    /**
     * Overlays appear only while hostView has a parent, because every attach step adds to
     * hostView's parent or grandparent. errorContainer exists from the start, so the show and hide
     * methods can use it before any error view is attached.
     */
    public WebPageOverlayManager(Context context, View parentView) {
        this.context = context;
        this.hostView = parentView;
        errorContainer = new LinearLayout(context);
    }

    public void setBlocked(){
        blocked = true;
    }

    public void clearBlocked(){
        blocked = false;
    }

    public boolean isBlocked(){
        return blocked;
    }

    public void showWaitingView() {
        if (waitingView == null) {
            waitingView = new WebWaitingView(context);
            attachWaitingView(waitingView);
        }
        waitingView.bringToFront();

        if (waitingView.getVisibility() != View.VISIBLE){
            waitingView.setVisibility(View.VISIBLE);
        }
    }

    public void hideWaitingView() {
        if (waitingView != null && waitingView.getVisibility() != View.GONE){
            waitingView.setVisibility(View.GONE);
        }
    }

    /**
     * 设置自定义waitingView
     */
    public void attachWaitingView(View waitingView) {
        // The view starts GONE, so attaching alone shows nothing until showWaitingView. It is
        // first detached from any old parent, because a view can have only one parent and addView
        // would throw.
        if (waitingView != null) {
            this.waitingView = waitingView;
            this.waitingView.setVisibility(View.GONE);
            ViewParent p = this.waitingView.getParent();
            if (null != p && p instanceof ViewGroup) {
                ((ViewGroup) p).removeView(this.waitingView);
            }
            // The view fills the parent; the CENTER_HORIZONTAL rule is read only when the
            // receiving parent is a RelativeLayout.
            RelativeLayout.LayoutParams waitingParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            waitingParams.addRule(RelativeLayout.CENTER_HORIZONTAL,
                    RelativeLayout.TRUE);

            // If hostView has no parent, the view is stored but never added. If the cast or
            // addView on the parent throws, the same view and params are tried on the grandparent.
            ViewParent parent = hostView.getParent();
            if (parent != null) {
                try {
                    ((ViewGroup) parent).addView(this.waitingView, waitingParams);
                } catch (Exception e) {
                    parent = parent.getParent();
                    if (parent != null) {
                        ((ViewGroup) parent).addView(this.waitingView, waitingParams);
                    }
                }

            }
        }
    }

    /**
     * errorShowing becomes true only when the container actually changes to VISIBLE.
     */
    public void showErrorView() {
        if (errorView == null) {
            errorView = new WebErrorView(context);
            attachErrorView(errorView);
        }
        errorContainer.bringToFront();
        if (errorContainer.getVisibility() != View.VISIBLE) {
            errorContainer.setVisibility(View.VISIBLE);
            errorShowing = true;
        }
    }

    /**
     * errorShowing becomes false only when the container actually changes to GONE.
     */
    public void hideErrorView() {
        if (errorContainer != null && errorContainer.getVisibility() != View.GONE){
            errorContainer.setVisibility(View.GONE);
            errorShowing = false;
        }
    }

    public boolean isErrorShowing(){
        return this.errorShowing;
    }

    public void attachErrorView(View errorView) {
        // compareAndSet lets only one caller in at a time. The flag is cleared once the parent
        // step has run, also when hostView has no parent yet.
        if (errorView != null && errorAttaching.compareAndSet(false, true)) {
            // Reached only with a non-null view and the flag won; otherwise the whole call is a
            // no-op.
            this.errorView = errorView;
            // The container is hidden during re-attach, so a new error view stays unseen until
            // showErrorView.
            this.errorContainer.setVisibility(View.GONE);
            //移除持有的view，防止重复添加
            ViewParent p = this.errorView.getParent();
            if (null != p && p instanceof ViewGroup) {
                ((ViewGroup) p).removeView(this.errorView);
            }

            // The overlay takes hostView's own layout params, so it matches the web view's size.
            // With none set, it fills the parent.
            ViewGroup.LayoutParams errorParams = hostView.getLayoutParams();
            if(errorParams == null){
                errorParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            if(errorParams instanceof RelativeLayout.LayoutParams){
                ((RelativeLayout.LayoutParams) errorParams).addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            }
            // errorContainer is cleared first, so it holds only the current error view.
            errorContainer.removeAllViews();
            errorContainer.addView(this.errorView, errorParams);
            errorContainer.setBackgroundColor(Color.WHITE);
            errorContainer.setAlpha(1.0f);
            // The container is added only if it has no parent yet, so repeated attaches reuse the
            // container already placed. A failure falls back to the grandparent in the same way.
            ViewParent parent = hostView.getParent();
            try {
                if (parent != null ){
                    if(errorContainer.getParent() == null) {
                        ((ViewGroup) parent).addView(errorContainer, errorParams);
                    }
                }
                errorAttaching.set(false);
            }catch (Exception e){
                parent = parent.getParent();
                if (parent != null && errorContainer.getParent() == null){
                    ((ViewGroup) parent).addView(errorContainer, errorParams);
                }
                errorAttaching.set(false);
            }
        }
    }

    /**
     * Attaches a default WebErrorView when none exists, without showing it, because attach leaves
     * the container GONE. If another attach holds the flag at that moment, errorView is not set
     * and null is returned.
     */
    public View getErrorView(){
        if (errorView == null){
            attachErrorView(new WebErrorView(context));
        }
        return errorView;
    }

    /**
     * The old bar is hidden but not removed from its parent. Passing null just clears the current
     * bar.
     */
    public void setNaviBar(AbstractNaviBar bar) {
        if (naviBar != null){
            naviBar.setVisibility(View.GONE);
            naviBar = null;
        }
        if (bar != null){
            naviBar = bar;
        }
    }

    public void startNaviBarLoading(){
        if (naviBar != null){
            naviBar.startLoading();
        }
    }

    public void hideNaviBar(){
        if (naviBar != null && naviBar.getVisibility() != View.GONE){
            naviBar.setVisibility(View.GONE);
        }
    }

    /**
     * Only event 1 is handled, which resets the bar; other values and a missing bar are ignored.
     */
    public void onNaviBarEvent(int event) {
        if(naviBar != null && event == 1) {
            naviBar.resetState();
        }
    }

    /**
     * Builds a new full-width banner of the given pixel height. It is added beside hostView with
     * the same parent-then-grandparent fallback as the other overlays.
     */
    private void createTipView(final Drawable drawable, String text, int height){
        final int defaultColor = Color.parseColor("#ffe7b3");

        tipView = new TextView(context);
        tipView.setTextColor(Color.parseColor("#666666"));
        tipView.setBackgroundColor(defaultColor);
        tipView.setText(text);
        tipView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        tipView.setGravity(Gravity.CENTER_VERTICAL);
        ViewParent p = tipView.getParent();
        if (null != p && p instanceof ViewGroup) {
            ((ViewGroup) p).removeView(tipView);
        }
        // With an icon, both the icon gap and the left padding are a tenth of the height, using
        // integer division. For example, a height of 125 gives 12 px for each.
        if (drawable != null){
            drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
            tipView.setCompoundDrawables(drawable,null,null,null);
            tipView.setCompoundDrawablePadding(height/10);
            int p2= height/10;
            tipView.setPadding(p2,0,0,0);
        }

        // setElevation exists only from API 21; catching Throwable lets older devices go on
        // without the shadow.
        try {
            tipView.setElevation(2);
        }catch (Throwable e){
            // ignore
        }
        ViewGroup.LayoutParams tipParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        ViewParent parent = hostView.getParent();
        if (parent != null) {
            try {
                ((ViewGroup) parent).addView(tipView, tipParams);
            } catch (Exception e) {
                parent = parent.getParent();
                if (parent != null) {
                    ((ViewGroup) parent).addView(tipView, tipParams);
                }
            }
        }
    }

    /**
     * A new banner is built when none exists or the text differs from the current one; a null text
     * reuses the current banner. The banner slides down from -height to 0, rests, then slides back
     * up.
     */
    public void showTip(final Drawable drawable, String text, final int height) {
        if (tipView == null
                || (text != null && !text.equals(tipView.getText()))) {
            createTipView(drawable, text, height);
        }
        // tip holds this call's banner, so the listener removes exactly that view even if a later
        // showTip has already replaced tipView.
        final TextView tip = tipView;
        tipView.bringToFront();
        tipView.setTranslationY(0);
        ObjectAnimator show;
        show = ObjectAnimator.ofFloat(tipView, "translationY", new float[]{-height, 0});
        show.setInterpolator(new DecelerateInterpolator());
        show.setDuration(1000);

        final ObjectAnimator hideAnimator;
        hideAnimator = ObjectAnimator.ofFloat(tipView, "translationY", new float[]{0, -height});
        hideAnimator.setDuration(1000);
        hideAnimator.setInterpolator(new DecelerateInterpolator());

        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(show);
        // after(6000) delays the hide by 6000 ms from the set's start. The slide-in runs from 0 to
        // 1000 ms, the banner rests until 6000 ms, and the slide-up ends at 7000 ms.
        animatorSet.play(hideAnimator).after(6000);
        // Whether the hide ends or is cancelled, this tip is detached and the field cleared if it
        // still refers to it, so the next showTip rebuilds it.
        hideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (tip != null){
                    ViewParent p = tip.getParent();
                    if (null != p && p instanceof ViewGroup) {
                        ((ViewGroup) p).removeView(tip);
                    }
                    if (tipView == tip) {
                        tipView = null;
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (tip != null){
                    ViewParent p = tip.getParent();
                    if (null != p && p instanceof ViewGroup) {
                        ((ViewGroup) p).removeView(tip);
                    }
                    if (tipView == tip) {
                        tipView = null;
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
        // A tap while tipClickable is true cancels the running set and replays only the slide-up,
        // from 0 to -height. tipClickable then stays false for this manager.
        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tipClickable){
                    animatorSet.cancel();
                    AnimatorSet cancelSet = new AnimatorSet();
                    cancelSet.play(hideAnimator);
                    cancelSet.start();
                    tipClickable = false;
                }
            }
        });
    }
}
