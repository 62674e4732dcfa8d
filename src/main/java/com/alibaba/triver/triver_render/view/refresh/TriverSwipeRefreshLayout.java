/*
 * Wraps one content view, the first child that is neither header nor footer, with a pull-down
 * refresh header above and a push-up load-more footer below, all placed by hand in onLayout.
 * onInterceptTouchEvent always returns false so the content keeps its touches, but once a drag
 * passes the touch slop it also feeds each event to onTouchEvent, which routes it to the pull or
 * push handler. These shift the header and content through offsetChildren, or the footer through
 * updateFooterOffset, and step both through their states. On release, ValueAnimators settle the
 * header or footer, and the shared animatorListener fires refresh callbacks. Pull and push start
 * disabled.
 */
package com.alibaba.triver.triver_render.view.refresh;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.triver.triver_render.render.WMLTRWebView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ClickableViewAccessibility")
public class TriverSwipeRefreshLayout extends ViewGroup {
    private static final String TAG = "TriverSwipeRefres";
    /**
     * Header height in dp; the constructor turns it into pixels and also uses it as the default
     * pull distance that arms a refresh, e.g. 216 px at density 3.
     */
    private static final int DEFAULT_HEADER_HEIGHT_DP = 72;
    /**
     * Footer height in dp; a push must reach this height in pixels (150 px at density 3) for the
     * footer to settle open and start a load.
     */
    private static final int DEFAULT_FOOTER_HEIGHT_DP = 50;
    // 默认上拉距离
    private static final int DEFAULT_MAX_PUSH_DP = 100;
    // 减速系数
    private static final float DECELERATE_FACTOR = 2.0f;
    // 非法的PID
    private static final int INVALID_POINTER_ID = -1;
    // 默认拖拽系数
    private static final float DEFAULT_DRAG_RATE = 1f;
    // 头部展开动画时长
    private static final int HEADER_ANIMATE_DURATION = 300;
    private static final int FOOTER_ANIMATE_DURATION = 300;
    // 顶部偏移动画时长
    private static final int OFFSET_ANIMATE_DURATION = 300;
    // 触发二楼距离冗余
    private static final int SECOND_FLOOR_MARGIN_DP = 20;

    /**
     * Content view chosen by findTargetView; header and content move together through
     * offsetChildren.
     */
    private View targetView;
    // 头部布局
    private RefreshHeader refreshHeader;
    // 底部布局
    private LoadMoreFooter loadMoreFooter;
    /**
     * Child positions of header and footer, searched again at the end of every onMeasure; while
     * both are -1, getChildDrawingOrder keeps the default order.
     */
    private int headerChildIndex = -1;
    private int footerChildIndex = -1;
    // 屏幕宽度
    protected int screenWidth;
    // 尾部宽度
    protected int footerWidth;
    // 头部布局高度
    protected int headerViewHeight;
    // 尾部布局高度
    protected int footerViewHeight;

    // 回调下拉刷新接口
    private OnPullRefreshListener pullRefreshListener;
    // 回调上拉事件接口
    private PushLoadMoreListener pushLoadMoreListener;
    // 是否开启下拉刷新
    private boolean pullRefreshEnabled;
    // 是否开启上拉加载
    private boolean loadMoreEnabled;
    // 是否开启二楼刷新
    private boolean secondFloorEnabled;
    // 是否自动刷新
    private boolean autoRefreshing;
    // 包裹的view是否随着头部偏移
    private boolean targetScrollWithLayout = true;
    // 正在刷新
    private boolean refreshing;
    // 正在上拉刷新
    private boolean loadingMore;
    // 正在拖动
    private boolean isBeingDragged;
    // 活动PID
    private int activePointerId = INVALID_POINTER_ID;
    // 测量一次
    private boolean measuredOnce;
    // 拖拽系数
    private float dragRate = DEFAULT_DRAG_RATE;
    /**
     * Pixel distance the damped pull must reach before the header switches from PULL_TO_REFRESH to
     * RELEASE_TO_REFRESH; the setters keep it at least headerViewHeight.
     */
    private int distanceToRefresh = -1;
    /**
     * Pixel distance beyond which a pull enters PREPARE_TO_SECOND_FLOOR when the second floor is
     * on; setDistanceToRefresh and setDistanceToSecondFloor keep it at least
     * SECOND_FLOOR_MARGIN_DP above distanceToRefresh.
     */
    private int distanceToSecondFloor = -1;
    // 头部当前的顶部位置
    protected int currentTargetOffsetTop;
    // 初始的y值
    private float initialMotionY;
    // 初始化刷新偏差
    protected int fromOffset;
    // touch slop
    protected int touchSlop;
    /**
     * Header top when fully hidden: minus the header's measured height plus refreshOffset. The
     * header is measured as tall as the display, so with a 2000 px display and refreshOffset 0
     * this is -2000 and the header's bottom sits at the layout's top.
     */
    protected int hiddenOffset;
    // 刷新时头部保留的偏移量
    protected int refreshOffset;
    private boolean refreshOffsetEnabled = true;
    // 尾部偏移高度
    private int footerOffset = 0;
    // 底部最大上拉距离
    private int maxPushDistance;
    // 减速插值器
    private DecelerateInterpolator decelerateInterpolator;
    // 密度
    protected float density;
    protected DisplayMetrics displayMetrics;
    /**
     * Milliseconds setAutoRefreshing waits after its animation before closing the header with
     * setRefreshing(false); only positive values are accepted by the setter.
     */
    private long autoRefreshingDuration = 2000;

    /**
     * Set when a second finger goes down during a pull, so ACTION_MOVE continues from the stored
     * offsets instead of measuring from initialDownY; cleared on release.
     */
    private boolean hasSecondPointer = false;
    /**
     * Y of the active pointer when it became active or when another finger lifted; the base for
     * the multi-finger pull offset.
     */
    private float lastMotionY;
    // 初始滑动y坐标
    private int initialDownY;
    // 初始滑动y偏移量
    private int initialOffsetY;
    // 当前滑动y偏移量
    private int currentOffsetY;
    private int initialRawY = 0;
    private int currentRawY = 0;
    /**
     * Pointer that drove the previous multi-finger move; a mismatch with activePointerId means the
     * active finger changed and the stored offsets must be rebased.
     */
    private int lastPointerId = -1;

    private int unusedOffset = 0;
    /**
     * Display height captured in the constructor, compared in onMeasure to notice a display height
     * change and rebuild hiddenOffset.
     */
    private int screenHeight = -1;

    private volatile List<WMLAScrollerInfo> scrollerInfos = new ArrayList<>();

    class WMLAScrollerInfo implements Serializable {
        float top;
        float left;
        float bottom;
        float right;

        @Override
        public String toString() {
            return "WMLAScrollerInfo{" +
                    "top=" + top +
                    ", left=" + left +
                    ", bottom=" + bottom +
                    ", right=" + right +
                    '}';
        }
    }

    /**
     * 动画监听
     */
    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {

        }

        // Shared end handler for header animations. While refreshing it leaves the header in
        // REFRESHING, first calling onRefresh and onLeaveDistance only when autoRefreshing is set,
        // which includes a user release since that passes auto true. Otherwise it snaps header and
        // content exactly onto hiddenOffset so no leftover distance remains.
        @Override
        public void onAnimationEnd(Animator animator) {
            if (refreshing) {
                if (autoRefreshing) {
                    if (pullRefreshListener != null) {
                        pullRefreshListener.onRefresh();
                    }
                    if (reachDistanceListener != null) {
                        reachDistanceListener.onLeaveDistance();
                    }
                }
                refreshHeader.changeToState(RefreshHeader.RefreshState.REFRESHING);
            } else {
                offsetChildren(hiddenOffset - currentTargetOffsetTop);
            }
            // 赋予当前偏移量
            currentTargetOffsetTop = refreshHeader.getTop();
            // 回调拉动接口
            notifyPullOffset();
        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    };


    private int pullRefreshDistance = 0;

    /**
     * 设置触发距离回调的下拉距离
     */
    public void setPullRefreshDistance(int pullRefreshDistance) {
        // Stored in pixels; the pull handler calls isReachDistance on each dragging move whose
        // damped pull reaches it, so with the default 0 every dragging move with a non-negative
        // pull does.
        this.pullRefreshDistance = (int) (pullRefreshDistance * density);
    }

    public void setReachDistanceRefreshListener(ReachDistanceListener listener) {
        this.reachDistanceListener = listener;
    }

    private ReachDistanceListener reachDistanceListener;

    /**
     * Hooks around a pull: isReachDistance during a drag past pullRefreshDistance, onReachDistance
     * on every pull release, and onLeaveDistance when an automatic refresh animation ends.
     */
    public interface ReachDistanceListener {
        boolean isReachDistance();

        void onReachDistance();

        void onLeaveDistance();
    }

    public TriverSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public TriverSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips its own onDraw by default; this turns drawing on for the layout.
        setWillNotDraw(false);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay();
        displayMetrics = getResources().getDisplayMetrics();
        density = displayMetrics.density;
        // 关闭上下拉功能
        pullRefreshEnabled = false;
        // Pull, push and the second floor all start off; setPullRefreshEnabled or
        // setLoadMoreEnabled must be called before a pull or push can start, though a header or
        // footer already in a non-NONE state still takes touches.
        loadMoreEnabled = false;
        secondFloorEnabled = false;
        if (secondFloorEnabled && !pullRefreshEnabled) {
            RVLogger.e(TAG, "Cannot enable second floor when pull to refresh disabled!");
            return;
        }
        screenWidth = displayMetrics.widthPixels;
        // Default pixel sizes from dp, e.g. at density 3 the header is 216 px and the footer 150
        // px; the header's real measured height is the display height, set in onMeasure.
        headerViewHeight = (int) (DEFAULT_HEADER_HEIGHT_DP * density);
        footerWidth = displayMetrics.widthPixels;
        footerViewHeight = (int) (DEFAULT_FOOTER_HEIGHT_DP * density);

        decelerateInterpolator = new DecelerateInterpolator(DECELERATE_FACTOR);
        // Minimum finger travel in pixels before a move counts as a drag in onInterceptTouchEvent.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Header and footer become children 0 and 1 before any content is added, which is why
        // findTargetView skips them and takes the next child.
        addHeaderView();
        addFooterView();

        // Makes the framework consult getChildDrawingOrder, so the header and footer draw over the
        // content.
        ViewCompat.setChildrenDrawingOrderEnabled(this, true);
        refreshOffset = 0;
        distanceToRefresh = (int) (DEFAULT_HEADER_HEIGHT_DP * density);
        // The second floor begins SECOND_FLOOR_MARGIN_DP past the refresh distance, e.g. 216 + 60
        // = 276 px at density 3.
        distanceToSecondFloor = (int) (distanceToRefresh + (SECOND_FLOOR_MARGIN_DP * density));
        // Caps how far the footer can be pushed, 300 px at density 3.
        maxPushDistance = (int) (DEFAULT_MAX_PUSH_DP * density);
        screenHeight = displayMetrics.heightPixels;
    }

    /**
     * 添加头部布局
     */
    private void addHeaderView() {
        // The default header; setHeaderView swaps it for another.
        refreshHeader = new TriverRefreshHeader2(getContext());
        if (pullRefreshListener != null) {
            refreshHeader.setPullRefreshListener(pullRefreshListener);
        }
        // onLayout positions the header itself from currentTargetOffsetTop and does not read these
        // rules.
        RelativeLayout.LayoutParams headerLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        headerLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        headerLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(refreshHeader, headerLp);
    }

    /**
     * 添加脚部布局
     */
    private void addFooterView() {
        loadMoreFooter = new TriverLoadMoreFooter(getContext());
        if (pushLoadMoreListener != null) {
            loadMoreFooter.setPushLoadMoreListener(pushLoadMoreListener);
        }
        // The params carry footerViewHeight, but onMeasure measures the footer maxPushDistance
        // tall and onLayout places it by hand.
        RelativeLayout.LayoutParams footerLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, footerViewHeight);
        footerLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        footerLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        addView(loadMoreFooter, footerLp);
    }

    /**
     * 调整绘制顺序，头部和底部布局在其他子view之后绘制
     */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // Draws every other child first, then the header second to last and the footer last,
        // shifting the remaining indices past the two. With header 0, footer 1 and content 2: i=0
        // falls through to i+2 and draws the content, i=1 draws the header and i=2 the footer.
        if (headerChildIndex < 0 && footerChildIndex < 0) {
            return i;
        } else if (i == childCount - 2 && headerChildIndex < childCount) {
            return headerChildIndex;
        } else if (i == childCount - 1 && footerChildIndex < childCount) {
            return footerChildIndex;
        } else {
            int maxIndex = footerChildIndex > headerChildIndex ? footerChildIndex : headerChildIndex;
            int minIndex = footerChildIndex < headerChildIndex ? footerChildIndex : headerChildIndex;
            if (i >= minIndex && i < maxIndex - 1 && i + 1 < childCount) {
                return i + 1;
            } else if ((i >= maxIndex || i == maxIndex - 1) && i + 2 < childCount) {
                return i + 2;
            }
            return i;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The content is looked up lazily because it is added after the constructor runs.
        if (null == targetView) {
            findTargetView();
        }

        if (null == targetView) {
            return;
        }

        // The content fills the padded area exactly.
        targetView.measure(
                MeasureSpec.makeMeasureSpec(
                        getMeasuredWidth() - getPaddingLeft() - getPaddingRight(),
                        MeasureSpec.EXACTLY
                ),
                MeasureSpec.makeMeasureSpec(
                        getMeasuredHeight() - getPaddingTop() - getPaddingBottom(),
                        MeasureSpec.EXACTLY
                )
        );
        // The header is measured screen-wide and display-tall so it can later slide to top 0 and
        // cover the layout; the footer is measured maxPushDistance tall so at any offset up to
        // that cap it reaches the layout's bottom edge.
        refreshHeader.measure(
                MeasureSpec.makeMeasureSpec(screenWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(displayMetrics.heightPixels, MeasureSpec.EXACTLY)
        );
        loadMoreFooter.measure(
                MeasureSpec.makeMeasureSpec(footerWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(maxPushDistance, MeasureSpec.EXACTLY)
        );

        // 华为机型屏幕高度变化时，重置头部隐藏位置
        if ("huawei".equalsIgnoreCase(Build.BRAND) &&
                screenHeight != -1 &&
                displayMetrics.heightPixels != screenHeight &&
                currentTargetOffsetTop == -screenHeight) {
            // On the device brand named in the check, when the display height differs from the one
            // captured at construction and the header sits at minus the old height, hiddenOffset
            // is rebuilt from the new measured height so the header stays hidden.
            hiddenOffset = -refreshHeader.getMeasuredHeight() + refreshOffset;
            currentTargetOffsetTop = hiddenOffset;
            screenHeight = displayMetrics.heightPixels;
        }

        // 首次初始化头部视图
        if (!measuredOnce) {
            // hiddenOffset is fixed on the first measure only, so a later setRefreshOffset or
            // header change does not move the hidden position; the header starts hidden and
            // listeners get distance 0.
            measuredOnce = true;
            hiddenOffset = -refreshHeader.getMeasuredHeight() + refreshOffset;
            currentTargetOffsetTop = hiddenOffset;
            notifyPullOffset();
        }

        // Searched again on every measure because bringToFront, setHeaderView and setFooterView
        // change child order.
        headerChildIndex = -1;
        for (int index = 0; index < getChildCount(); ++index) {
            if (getChildAt(index) == refreshHeader) {
                headerChildIndex = index;
                break;
            }
        }

        footerChildIndex = -1;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) == loadMoreFooter) {
                footerChildIndex = i;
                break;
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();
        if (getChildCount() == 0) {
            return;
        }

        if (null == targetView) {
            findTargetView();
        }

        if (null == targetView) {
            return;
        }
        // Header bottom edge: its top plus its display-sized height. When hidden this equals
        // refreshOffset, so the content starts refreshOffset below the padding; pulled down by d,
        // the content starts d lower.
        final int targetViewHeight = currentTargetOffsetTop + refreshHeader.getMeasuredHeight();
        int offset = targetScrollWithLayout ? targetViewHeight : 0;
        final View child = targetView;
        final int childLeft = getPaddingLeft();
        // An open footer lifts the content by footerOffset, e.g. 150 px while loading at density
        // 3.
        final int childTop = getPaddingTop() + offset - footerOffset;
        final int childWidth = width - getPaddingLeft() - getPaddingRight();
        final int childHeight = height - getPaddingTop() - getPaddingBottom();
        // With refreshOffsetEnabled false the top moves back up by refreshOffset so the visible
        // strip of header does not push the content down; the bottom always subtracts
        // refreshOffset.
        child.layout(childLeft, refreshOffsetEnabled ? childTop : (childTop - refreshOffset), childLeft + childWidth, childTop + childHeight - refreshOffset);

        // The header extends one display height downward from currentTargetOffsetTop.
        refreshHeader.layout(0, currentTargetOffsetTop, screenWidth, currentTargetOffsetTop + displayMetrics.heightPixels);
        // The second-floor view is hidden whenever that feature is off.
        if (!secondFloorEnabled && refreshHeader.getSecondFloorView() != null) {
            refreshHeader.getSecondFloorView().setVisibility(GONE);
        }

        // The footer starts footerOffset above the bottom edge, so at 0 it lies fully below the
        // visible area.
        loadMoreFooter.layout(0, height - footerOffset, footerWidth, height + maxPushDistance - footerOffset);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Looked up before each event because isChildAtTop and canLoadMore inspect the content.
        findTargetView();
        final int action = MotionEventCompat.getActionMasked(ev);
        boolean canChildScrollUp = false;
        boolean canChildPushUp = false;

        // canChildScrollUp here means a pull may apply: pull is enabled and the content is at its
        // top, or the header is already in some non-NONE state.
        if (pullRefreshEnabled) {
            canChildScrollUp = isChildAtTop(ev);
        }
        if (!canChildScrollUp && refreshHeader.getCurrentState() != RefreshHeader.RefreshState.NONE) {
            canChildScrollUp = true;
        }

        // canChildPushUp likewise means a push may apply: load-more is enabled and the content is
        // at its end, or the footer is already in some non-NONE state.
        if (loadMoreEnabled) {
            canChildPushUp = canLoadMore(ev);
        }
        if (!canChildPushUp && loadMoreFooter.getCurrentState() != LoadMoreFooter.LoadMoreState.NONE) {
            canChildPushUp = true;
        }
        // Neither gesture applies, so the event is left entirely to the content.
        if (!canChildScrollUp && !canChildPushUp) {
            return false;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // Records the start y; the first down pointer becomes active only when none is
                // tracked, and its y is the base for the slop checks and the load-more distance.
                initialDownY = (int) ev.getY();
                final int index = MotionEventCompat.getActionIndex(ev);
                if (activePointerId == INVALID_POINTER_ID) {
                    activePointerId = MotionEventCompat.getPointerId(ev, index);
                    lastMotionY = ev.getY();
                    lastPointerId = activePointerId;
                }
                isBeingDragged = false;
                float y = getPointerY(ev, activePointerId);
                if (y == -1) {
                    return false;
                }
                initialMotionY = y;

                if (refreshHeader.getCurrentState() == RefreshHeader.RefreshState.REFRESHING) {
                }
                // A new touch while the footer is loading collapses it through setLoadMore(false).
                if (loadMoreFooter.getCurrentState() == LoadMoreFooter.LoadMoreState.LOADING) {
                    setLoadMore(false);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // No usable DOWN was seen, so this move only adopts the pointer and its position
                // as the start and is not judged for dragging.
                if (activePointerId == INVALID_POINTER_ID) {
                    final int index = MotionEventCompat.getActionIndex(ev);
                    RVLogger.e(TAG, "Got ACTION_MOVE event but don't have an active pointer id.");
                    activePointerId = MotionEventCompat.getPointerId(ev, index);
                    lastMotionY = ev.getY();
                    lastPointerId = activePointerId;
                    initialDownY = (int) ev.getY();
                    final float y = getPointerY(ev, activePointerId);
                    if (y == -1) {
                        return false;
                    }
                    initialMotionY = y;
                    return false;
                }
                final float y = getPointerY(ev, activePointerId);
                if (y == -1) {
                    return false;
                }
                // Push is checked first: an upward move beyond touchSlop starts a push drag.
                // Otherwise, at the top, a downward move beyond the slop starts a pull, and any
                // upward move while refreshing closes the header.
                if (canLoadMore(ev)) {
                    //上拉
                    if ((initialMotionY - y) > touchSlop && !isBeingDragged) {
                        isBeingDragged = true;
                    }
                    break;
                } else if (isChildAtTop(ev)) {
                    final float yDiff = y - initialMotionY;
                    //下拉
                    if (yDiff > touchSlop && !isBeingDragged) {
                        isBeingDragged = true;
                        break;
                    } else if (yDiff < 0 && refreshHeader.getCurrentState() == RefreshHeader.RefreshState.REFRESHING) {
                        setRefreshing(false);
                    }
                    break;
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A finished drag still needs its release handled, so the event goes to
                // onTouchEvent before the flag clears and the final block does not forward it
                // twice.
                if (isBeingDragged) {
                    onTouchEvent(ev);
                    isBeingDragged = false;
                }
                // Clears the web view's pullingDown flag, which canViewScrollUp reads, so the next
                // gesture needs it set again before a pull can start there.
                if (targetView instanceof WMLTRWebView) {
                    ((WMLTRWebView) targetView).pullingDown = false;
                }
                activePointerId = INVALID_POINTER_ID;
                break;
            default:
                break;
        }
        // While dragging, each event is also handled by onTouchEvent, yet false is still returned
        // so the layout never takes the gesture from the content.
        if (isBeingDragged) {
            RVLogger.d(TAG, "onInterceptTouchEvent: mIsBeingDragged");
            onTouchEvent(ev);
            return false;
        }
        return false;
    }

    /**
     * Returns -1 when the pointer is no longer in the event; callers treat -1 as a reason to skip
     * the event.
     */
    private float getPointerY(MotionEvent ev, int pointerId) {
        final int index = MotionEventCompat.findPointerIndex(ev, pointerId);
        if (index < 0) {
            return -1;
        }
        return MotionEventCompat.getY(ev, index);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        final int action = MotionEventCompat.getActionMasked(e);
        // Same gesture checks as onInterceptTouchEvent, except that during the two second-floor
        // states pull handling is switched off, leaving only push.
        boolean canChildScrollUp = false;
        if (pullRefreshEnabled) {
            canChildScrollUp = isChildAtTop(e);
        }
        if (!canChildScrollUp && refreshHeader.getCurrentState() != RefreshHeader.RefreshState.NONE) {
            canChildScrollUp = true;
        }
        if (refreshHeader.getCurrentState() == RefreshHeader.RefreshState.SECOND_FLOOR_START
                || refreshHeader.getCurrentState() == RefreshHeader.RefreshState.SECOND_FLOOR_END) {
            canChildScrollUp = false;
        }
        boolean canChildPushUp = false;
        if (loadMoreEnabled) {
            canChildPushUp = canLoadMore(e);
        }
        if (!canChildPushUp && loadMoreFooter.getCurrentState() != LoadMoreFooter.LoadMoreState.NONE) {
            canChildPushUp = true;
        }

        if (!canChildScrollUp && !canChildPushUp) {
            RVLogger.d(TAG, "onTouchEvent: " + canChildScrollUp);
            return false;
        }

        // Pull takes precedence when both gestures apply.
        if (canChildScrollUp) {
            return handlePullRefreshTouch(e, action);
        } else if (canChildPushUp) {
            return handleLoadMoreTouch(e, action);
        } else {
            return false;
        }
    }

    @Override
    public void removeView(View child) {
        RVLogger.d(TAG, "removeView() called with: view = [" + child + "]");
        super.removeView(child);
    }

    /**
     * 处理下拉刷新touch事件
     */
    private boolean handlePullRefreshTouch(MotionEvent e, int action) {
        final int index;
        int overScrollTop;
        switch (action) {
            // onReachDistance is called on every release, before the pointer check, even when no
            // pointer is tracked.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (reachDistanceListener != null) {
                    reachDistanceListener.onReachDistance();
                }
                if (activePointerId == INVALID_POINTER_ID) {
                    if (action == MotionEvent.ACTION_UP) {
                        RVLogger.e(TAG, "Got ACTION_UP event but don't have an active pointer id.");
                    }
                    return false;
                }
                isBeingDragged = false;

                // Release picks the outcome from the state the last move left: the second floor
                // slides the header to top 0 and ends in SECOND_FLOOR_END; RELEASE_TO_REFRESH
                // starts a refresh with auto true so the shared end handler calls onRefresh;
                // anything else hides the header.
                if (refreshHeader.getCurrentState() == RefreshHeader.RefreshState.PREPARE_TO_SECOND_FLOOR && secondFloorEnabled) {
                    refreshHeader.changeToState(RefreshHeader.RefreshState.SECOND_FLOOR_START);
                    Animator.AnimatorListener secondFloorAnimatorListener = new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            refreshHeader.changeToState(RefreshHeader.RefreshState.SECOND_FLOOR_END);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    };
                    animateHeaderToTop(currentTargetOffsetTop, secondFloorAnimatorListener);
                } else if (refreshHeader.getCurrentState() == RefreshHeader.RefreshState.RELEASE_TO_REFRESH) {
                    updateRefreshing(true, true);
                } else {
                    refreshing = false;
                    refreshHeader.changeToState(RefreshHeader.RefreshState.NONE);
                    animateHeaderOffset(currentTargetOffsetTop, null);
                }
                // Clears the multi-finger bookkeeping so the next gesture measures from
                // initialDownY again.
                activePointerId = INVALID_POINTER_ID;
                hasSecondPointer = false;
                initialOffsetY = 0;
                initialRawY = 0;
                return false;
            // The new finger takes over; its y becomes the base for further offset, and
            // hasSecondPointer switches ACTION_MOVE to the stored-offset formula.
            case MotionEvent.ACTION_POINTER_DOWN:
                // 双指按下
                index = MotionEventCompat.getActionIndex(e);

                if (index < 0) {
                    return false;
                }

                lastMotionY = MotionEventCompat.getY(e, index);
                activePointerId = MotionEventCompat.getPointerId(e, index);
                hasSecondPointer = true;
                break;

            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(e);
                break;

            case MotionEvent.ACTION_MOVE:
                // Adopts the pointer if none is tracked, e.g. after getPointerIndexSafely cleared
                // it.
                if (activePointerId == INVALID_POINTER_ID) {
                    final int idx = MotionEventCompat.getActionIndex(e);
                    activePointerId = MotionEventCompat.getPointerId(e, idx);
                    lastMotionY = e.getY();
                    lastPointerId = activePointerId;
                }
                float y = -1;
                try {
                    // The y is truncated to whole pixels; if the pointer lookup fails and getY
                    // rejects the index, this move is skipped.
                    y = (int) MotionEventCompat.getY(e, getPointerIndexSafely(e, activePointerId));
                } catch (IllegalArgumentException exception) {
                    RVLogger.w(Log.getStackTraceString(exception));
                    break;
                }
                int offset = 0;
                int rawY = 0;
                // With two fingers the offset continues from stored values. Example: one finger
                // pulled 200 px, so currentOffsetY is 200; a second finger goes down at y 500 and
                // becomes active. Its first move to 520 takes the else branch: offset 200 + 20 =
                // 220, and initialOffsetY is rebased to 200. A move to 540 then gives 200 + 40 =
                // 240.
                if (hasSecondPointer) {
                    if (lastPointerId == activePointerId) {
                        offset = (int) (initialOffsetY + (y - lastMotionY));
                        rawY = (int) (initialRawY + (y - lastMotionY));
                        currentOffsetY = offset;
                        currentRawY = rawY;
                    } else {
                        offset = (int) (currentOffsetY + (y - lastMotionY));
                        rawY = (int) (currentRawY + (y - lastMotionY));
                        lastPointerId = activePointerId;
                        initialOffsetY = currentOffsetY;
                        initialRawY = currentRawY;
                    }
                } else {
                    // Single finger: the offset is the distance from the down position, stored as
                    // the base for a later second finger.
                    offset = (int) (y - initialDownY);
                    initialOffsetY = offset;
                    currentOffsetY = offset;
                    initialRawY = (int) y;
                    currentRawY = (int) y;
                }

                if (isBeingDragged) {
                    // Damping scales the pull by 0.4 times the share of the content still on
                    // screen, never below 0.01, then caps it at the display height. Example:
                    // content 2000 px tall at y 0 gives 0.4, so a 500 px pull moves 200 px; with
                    // the content already at y 1000 the factor is 0.2 and the same pull moves 100
                    // px.
                    overScrollTop = (int) (offset * dragRate);
                    // 根据目标view的位置计算下拉阻尼
                    int measuredHeight = targetView.getMeasuredHeight();
                    double max = (measuredHeight - Math.abs(targetView.getY())) / 1.0d;
                    double rate = 0.4f;
                    max /= measuredHeight;
                    max *= rate;
                    if (max <= 0.01) {
                        max = 0.01;
                    }
                    overScrollTop = Math.min(displayMetrics.heightPixels, (int) (overScrollTop * max));

                    if (overScrollTop >= pullRefreshDistance && this.reachDistanceListener != null) {
                        this.reachDistanceListener.isReachDistance();
                    }

                    // Progress toward the refresh distance; a negative value means the finger went
                    // above its start, and the move is dropped.
                    float originalDragPercent = overScrollTop * 1.f / distanceToRefresh;
                    if (originalDragPercent < 0) {
                        return false;
                    }

                    float dragPercent = Math.min(1f, Math.abs(originalDragPercent));

                    // States by damped distance, e.g. with refresh 216 and second floor 276: 100
                    // gives PULL_TO_REFRESH, 250 RELEASE_TO_REFRESH, and 300
                    // PREPARE_TO_SECOND_FLOOR when that feature is on, else RELEASE_TO_REFRESH.
                    if (overScrollTop < distanceToRefresh) {
                        refreshHeader.changeToState(RefreshHeader.RefreshState.PULL_TO_REFRESH);
                    } else if (secondFloorEnabled) {
                        if (overScrollTop > distanceToSecondFloor) {
                            refreshHeader.changeToState(RefreshHeader.RefreshState.PREPARE_TO_SECOND_FLOOR);
                        } else {
                            refreshHeader.changeToState(RefreshHeader.RefreshState.RELEASE_TO_REFRESH);
                        }
                    } else {
                        refreshHeader.changeToState(RefreshHeader.RefreshState.RELEASE_TO_REFRESH);
                    }
                    refreshHeader.setProgress(dragPercent);

                    // offsetChildren takes a delta, so the distance already pulled is subtracted.
                    // Example: hidden -2000, header at -1900 and a wanted pull of 150 shift the
                    // views by 50.
                    int targetY = overScrollTop - (currentTargetOffsetTop - hiddenOffset);
                    offsetChildren(targetY);
                }
                break;
        }

        return true;
    }

    /**
     * 处理上拉加载touch事件
     */
    private boolean handleLoadMoreTouch(MotionEvent event, int action) {
        final int index;
        final float y;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = MotionEventCompat.getPointerId(event, 0);
                isBeingDragged = false;
                break;
            // Release: the push distance from the start y, scaled and capped, decides whether the
            // footer settles open at footerViewHeight, which then starts loading, or closes. At
            // density 3 with the default rate, a 200 px push settles at 150 and loads; a 100 px
            // push, or any push without a listener, closes.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (activePointerId == INVALID_POINTER_ID) {
                    if (action == MotionEvent.ACTION_UP) {
                        RVLogger.e(TAG, "Got ACTION_UP event but don't have an active pointer id.");
                    }
                    return false;
                }
                index = MotionEventCompat.findPointerIndex(event, activePointerId);
                if (index < 0) {
                    return false;
                }
                y = MotionEventCompat.getY(event, index);
                final float overScrollBottom = Math.min((initialMotionY - y) * dragRate, maxPushDistance);
                isBeingDragged = false;
                activePointerId = INVALID_POINTER_ID;
                if (overScrollBottom < footerViewHeight || null == pushLoadMoreListener) {
                    footerOffset = 0;
                } else {
                    footerOffset = footerViewHeight;
                }
                animateFooterOffset((int) overScrollBottom, footerOffset);
                return false;

            // A new finger becomes active; its distance is still measured from initialMotionY.
            case MotionEvent.ACTION_POINTER_DOWN:
                index = MotionEventCompat.getActionIndex(event);
                activePointerId = MotionEventCompat.getPointerId(event, index);
                break;

            case MotionEvent.ACTION_MOVE:
                index = MotionEventCompat.findPointerIndex(event, activePointerId);
                if (index < 0) {
                    RVLogger.e(TAG, "Got ACTION_MOVE event but have an invalid active pointer id. " + activePointerId);
                    return false;
                }

                final float yPush = MotionEventCompat.getY(event, index);
                // The footer follows the finger directly, limited to maxPushDistance; states
                // change only when a load listener is set, e.g. RELEASE_TO_LOAD from 150 px at
                // density 3.
                final float pushOffset = (initialMotionY - yPush) * dragRate;
                if (isBeingDragged) {
                    footerOffset = Math.min((int) pushOffset, maxPushDistance);
                    updateFooterOffset();
                    if (pushLoadMoreListener != null) {
                        boolean pushEnough = footerOffset >= footerViewHeight;//上拉加载距离是否足够
                        if (pushEnough) {
                            loadMoreFooter.changeToState(LoadMoreFooter.LoadMoreState.RELEASE_TO_LOAD);
                        } else {
                            loadMoreFooter.changeToState(LoadMoreFooter.LoadMoreState.PUSH_TO_LOAD);
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(event);
                break;
        }
        return true;
    }

    /**
     * 找到目标view
     */
    private void findTargetView() {
        // Once found, the content is kept and not searched again, even if children change later.
        if (targetView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                final View child = getChildAt(i);
                if (!child.equals(refreshHeader) && !child.equals(loadMoreFooter)) {
                    targetView = child;
                    break;
                }
            }
        }
    }

    /**
     * 判断目标view是否在顶部
     * @return  true:在顶部，false:未在顶部
     */
    public boolean isChildAtTop(MotionEvent event) {
        // At the top means the content cannot scroll further up, as judged by canViewScrollUp.
        return !canViewScrollUp(targetView, event);
    }

    /**
     * 判断view是否可以向上滚动
     * @return  true:可以向上滚动，false:不可以向上滚动
     */
    private boolean canViewScrollUp(View view, MotionEvent e) {

        // A platform WebView counts as scrollable whenever its scroll is away from 0.
        if (view instanceof WebView) {
            return view.getScrollY() != 0;
        }
        // For the other WebView class, a destroyed instance reports scrollable so no pull starts
        // over it, and otherwise its core view's scroll is checked.
        if (view instanceof com.uc.webview.export.WebView) {
            if (((com.uc.webview.export.WebView) view).isDestroied()) {
                return true;
            }
            // For WMLTRWebView at scroll 0, a pull is allowed only while its pullingDown flag is
            // set.
            if (view instanceof WMLTRWebView) {
                boolean top = ((com.uc.webview.export.WebView) view).getCoreView().getScrollY() != 0;
                if (top) {
                    return top;
                }
                return !((WMLTRWebView) view).pullingDown;
            }
            return ((com.uc.webview.export.WebView) view).getCoreView().getScrollY() != 0;
        }
        // A group counts as scrollable if it or any descendant can scroll up, so a scrolled nested
        // list blocks the pull even when the outer view is at its top; the loop stops at the first
        // hit.
        if (view instanceof ViewGroup) {
            boolean ret = ViewCompat.canScrollVertically(view, -1);
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final View child = ((ViewGroup) view).getChildAt(i);
                ret = ret || canViewScrollUp(child, e);
                if (ret) {
                    break;
                }
            }
            return ret;
        }
        return ViewCompat.canScrollVertically(view, -1);
    }

    /**
     * 判断是否可以上拉加载
     * @return  true:可以上拉加载，false:不可以上拉加载
     */
    public boolean canLoadMore(MotionEvent event) {
        // Content at its top never loads more, so a list too short to scroll cannot trigger it.
        if (isChildAtTop(event)){
            return false;
        }
        if (targetView instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) targetView;
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            int childCount = adapter.getItemCount();
            // A linear list qualifies once its last adapter item is completely visible.
            if (manager instanceof LinearLayoutManager && childCount > 0) {
                if (((LinearLayoutManager) manager).findLastCompletelyVisibleItemPosition() == childCount - 1) {
                    return true;
                }
            } else if (manager instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) manager;
                // Sized for every span; only the largest of the positions is compared with the
                // last item.
                int[] lastPositions = new int[staggeredGridLayoutManager.getSpanCount()];
                staggeredGridLayoutManager.findLastCompletelyVisibleItemPositions(lastPositions);
                int lastPos = -1;
                for (int position : lastPositions) {
                    lastPos = Math.max(lastPos, position);
                }
                if (lastPos == childCount - 1) {
                    return true;
                }
            }
            return false;
        } else if (targetView instanceof AbsListView) {
            AbsListView absListView = (AbsListView) targetView;
            int childCount = absListView.getAdapter().getCount();
            // A list still showing its first item at its top edge does not qualify; otherwise the
            // last visible position must be the last item, and position 0 never counts.
            if (absListView.getFirstVisiblePosition() == 0 && absListView.getChildAt(0).getTop() >= absListView.getPaddingTop()) {
                return false;
            }
            int position = absListView.getLastVisiblePosition();
            return position > 0 && childCount > 0 && position == childCount - 1;
        } else if (targetView instanceof ScrollView) {
            ScrollView scrollView = (ScrollView) targetView;
            View child = scrollView.getChildAt(scrollView.getChildCount() - 1);
            if (child != null) {
                // A scroll view is at its end only when its last child's bottom exactly equals the
                // visible height plus the scroll.
                return child.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()) == 0;
            }
        } else if (targetView instanceof NestedScrollView) {
            NestedScrollView nestedScrollView = (NestedScrollView)targetView;
            View child = nestedScrollView.getChildAt(nestedScrollView.getChildCount() - 1);
            if (child != null) {
                return child.getBottom() - (nestedScrollView.getHeight() + nestedScrollView.getScrollY()) == 0;
            }
        }
        return false;
    }

    /**
     * Turning refresh on jumps header and content so the header's top sits headerViewHeight below
     * hiddenOffset, then waits one medium animation time before the shared handler sets
     * REFRESHING; autoRefreshing is false, so onRefresh is not called. Turning off, or a repeat,
     * goes through updateRefreshing.
     */
    public void setRefreshing(boolean refreshing) {
        if (refreshing && this.refreshing != refreshing) {
            this.refreshing = refreshing;
            offsetChildren(headerViewHeight + hiddenOffset - currentTargetOffsetTop);
            this.autoRefreshing = false;
            startDelayAnimator(animatorListener);
        } else {
            updateRefreshing(refreshing, false);
        }
    }

    /**
     * Same as setRefreshing, but autoRefresh decides whether the delayed end also calls onRefresh
     * and onLeaveDistance.
     */
    public void startRefresh(boolean refreshing, boolean autoRefresh) {
        if (refreshing && this.refreshing != refreshing) {
            this.refreshing = refreshing;
            offsetChildren(headerViewHeight + hiddenOffset - currentTargetOffsetTop);
            this.autoRefreshing = autoRefresh;
            startDelayAnimator(animatorListener);
        } else {
            updateRefreshing(refreshing, false);
        }
    }

    /**
     * Forces refreshing and animates the header to its refresh position; after the shared end
     * handling, a main-thread timer closes it after autoRefreshingDuration ms, 2000 by default. If
     * the header was already closed by then, that call does nothing unless the header is in
     * SECOND_FLOOR_END.
     */
    public void setAutoRefreshing(boolean autoRefresh) {
        this.autoRefreshing = autoRefresh;
        findTargetView();
        refreshing = true;
        refreshHeader.changeToState(RefreshHeader.RefreshState.REFRESHING);
        animateHeaderToRefresh(currentTargetOffsetTop, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                animatorListener.onAnimationEnd(animator);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setRefreshing(false);
                    }
                }, autoRefreshingDuration);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    public void setAutoRefreshingDuration(long autoRefreshingDuration) {
        if (autoRefreshingDuration > 0) {
            this.autoRefreshingDuration = autoRefreshingDuration;
        }
    }

    /**
     * A real change animates the header to the refresh position or to hidden, with the shared
     * handler finishing up. With no change, a header in SECOND_FLOOR_END is closed, a repeated
     * true replays the refresh animation, and a repeated false does nothing.
     */
    private void updateRefreshing(boolean refreshing, boolean auto) {
        if (this.refreshing != refreshing) {
            this.autoRefreshing = auto;
            findTargetView();
            this.refreshing = refreshing;
            if (this.refreshing) {
                refreshHeader.changeToState(RefreshHeader.RefreshState.REFRESHING);
                animateHeaderToRefresh(currentTargetOffsetTop, animatorListener);
            } else {
                refreshHeader.changeToState(RefreshHeader.RefreshState.NONE);
                animateHeaderOffset(currentTargetOffsetTop, animatorListener);
            }
        } else {
            // 二楼结束隐藏
            if (refreshHeader.getCurrentState() == RefreshHeader.RefreshState.SECOND_FLOOR_END) {
                this.refreshing = false;
                refreshHeader.changeToState(RefreshHeader.RefreshState.NONE);
                animateHeaderOffset(currentTargetOffsetTop, animatorListener);
            } else {
                //重复设置刷新开启才重新执行动画
                if (refreshing) {
                    this.autoRefreshing = auto;
                    findTargetView();
                    this.refreshing = refreshing;
                    if (this.refreshing) {
                        refreshHeader.changeToState(RefreshHeader.RefreshState.REFRESHING);
                        animateHeaderToRefresh(currentTargetOffsetTop, animatorListener);
                    } else {
                        refreshHeader.changeToState(RefreshHeader.RefreshState.NONE);
                        animateHeaderOffset(currentTargetOffsetTop, animatorListener);
                    }
                }
            }
        }
    }

    /**
     * 设置上拉加载更多状态
     * @param loading   false:收起上拉加载占用的布局，true:不需要处理
     */
    public void setLoadMore(boolean loading) {
        // Only false while loading acts: the footer animates from footerViewHeight down to 0, and
        // the animator's end clears loadingMore and sets NONE. True changes nothing.
        if (!loading && loadingMore) {
            animateFooterOffset(footerViewHeight, 0);
        }
    }

    /**
     * A 0-to-0 animator that changes no value; it only delays the listener's end callback by the
     * platform's medium animation time.
     */
    private void startDelayAnimator(Animator.AnimatorListener listener) {
        refreshHeader.setVisibility(VISIBLE);
        ValueAnimator scaleAnimator = ValueAnimator.ofInt(0, 0);
        scaleAnimator.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));

        if (listener != null) {
            scaleAnimator.addListener(listener);
        }
        scaleAnimator.start();
    }

    /**
     * True in every header state except NONE, including the second-floor states.
     */
    public boolean isHeaderActive() {
        return getRefresHeader().getCurrentState() != RefreshHeader.RefreshState.NONE;
    }

    /**
     * 平滑上拉效果
     * @param fromValue     起始值
     * @param toValue       结束值
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void animateFooterOffset(int fromValue, final int toValue) {

        // Animates footerOffset over 150 ms, moving the footer each frame. Ending above 0 with a
        // listener marks loading, sets LOADING and calls onLoadMore; ending at 0 clears loading
        // and sets NONE.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(fromValue, toValue);
        valueAnimator.setDuration(150L);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                footerOffset = (Integer) valueAnimator.getAnimatedValue();
                updateFooterOffset();
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                if (toValue > 0 && null != pushLoadMoreListener) {
                    loadingMore = true;
                    loadMoreFooter.changeToState(LoadMoreFooter.LoadMoreState.LOADING);
                    pushLoadMoreListener.onLoadMore();
                } else {
                    loadingMore = false;
                    loadMoreFooter.changeToState(LoadMoreFooter.LoadMoreState.NONE);
                }
            }
        });
        valueAnimator.setInterpolator(decelerateInterpolator);
        valueAnimator.start();

    }

    /**
     * 动画到刷新的时候
     * @param from              起始
     * @param animatorListener  监听
     */
    private void animateHeaderToRefresh(int from, Animator.AnimatorListener animatorListener) {
        // The target top leaves headerViewHeight of header below the layout's top. Example:
        // display 2000, header height 216, refreshOffset r: hiddenOffset is -2000 + r, so the
        // target is 216 - (2000 - r) - r = -1784 and the bottom edge sits at 216; with
        // refreshOffsetEnabled false it is -1784 + r and the bottom sits at 216 + r.
        fromOffset = from;
        int to;
        if (refreshOffsetEnabled) {
            to = headerViewHeight - Math.abs(hiddenOffset) - refreshOffset;
        } else {
            to = headerViewHeight - Math.abs(hiddenOffset);
        }
        ValueAnimator valueAnimator = ValueAnimator.ofInt(fromOffset, to);
        if (animatorListener != null) {
            valueAnimator.addListener(animatorListener);
        }
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Integer value = (Integer) valueAnimator.getAnimatedValue();
                // Each frame applies the gap between the animated value and the header's real top,
                // so moves made elsewhere during the animation are absorbed rather than added.
                int offset = value - refreshHeader.getTop();
                offsetChildren(offset);
            }
        });
        valueAnimator.setDuration(HEADER_ANIMATE_DURATION);
        valueAnimator.setInterpolator(decelerateInterpolator);
        valueAnimator.start();
    }

    /**
     * 动画回到hidden状态
     * @param from              起始
     * @param animatorListener  监听
     */
    private void animateHeaderOffset(int from, Animator.AnimatorListener animatorListener) {
        // Slides header and content back to hiddenOffset; header progress runs from 0 at the start
        // to 1 once hidden.
        fromOffset = from;

        ValueAnimator valueAnimator = ValueAnimator.ofInt(fromOffset, hiddenOffset);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Integer value = (Integer) valueAnimator.getAnimatedValue();
                refreshHeader.setProgress((value - fromOffset) / ((hiddenOffset - fromOffset) * 1.f));
                int offset = value - refreshHeader.getTop();
                offsetChildren(offset);
            }
        });
        valueAnimator.setDuration(OFFSET_ANIMATE_DURATION);
        valueAnimator.setInterpolator(decelerateInterpolator);
        if (animatorListener != null) {
            valueAnimator.addListener(animatorListener);
        }
        valueAnimator.start();
    }

    /**
     * Moves the header top to 0 so the display-tall header covers the layout; the second-floor
     * release uses it.
     */
    private void animateHeaderToTop(int from, Animator.AnimatorListener animatorListener) {
        fromOffset = from;

        ValueAnimator valueAnimator = new ValueAnimator();
        valueAnimator = ValueAnimator.ofInt(fromOffset, 0);
        final ValueAnimator finalValueAnimator = valueAnimator;
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Integer value = (Integer) finalValueAnimator.getAnimatedValue();
                int offset = value - refreshHeader.getTop();
                offsetChildren(offset);
            }
        });
        valueAnimator.setDuration(OFFSET_ANIMATE_DURATION);
        valueAnimator.setInterpolator(decelerateInterpolator);
        if (animatorListener != null) {
            valueAnimator.addListener(animatorListener);
        }
        valueAnimator.start();
    }

    /**
     * 按偏移量移动头部和目标view
     */
    public void offsetChildren(int offset) {
        // Moves header and content by the same pixel delta. bringToFront reorders children, which
        // the next onMeasure picks up for the drawing order. Listeners then get the new distance
        // from hidden.
        refreshHeader.bringToFront();
        refreshHeader.offsetTopAndBottom(offset);
        targetView.offsetTopAndBottom(offset);
        currentTargetOffsetTop = refreshHeader.getTop();
        notifyPullOffset();
    }

    /**
     * 移动底部视图
     */
    private void updateFooterOffset() {
        // Shows the footer above its siblings, shifts it by minus footerOffset and reports
        // footerOffset to the load listener; below KITKAT the parent is also asked to lay out
        // again.
        loadMoreFooter.setVisibility(VISIBLE);
        loadMoreFooter.bringToFront();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            loadMoreFooter.getParent().requestLayout();
        }
        loadMoreFooter.offsetTopAndBottom(-footerOffset);
        notifyPushOffset();
    }

    /**
     * 回调拉动接口
     */
    private void notifyPullOffset() {
        // Distance the header has moved from hidden, e.g. 0 when hidden and 216 at the refresh
        // position at density 3 with refreshOffset 0.
        int offset = currentTargetOffsetTop - hiddenOffset;
        if (pullRefreshListener != null) {
            pullRefreshListener.onPullDistance(offset);
        }
    }

    /**
     * 回调上拉接口
     */
    private void notifyPushOffset() {
        if (pushLoadMoreListener != null) {
            pushLoadMoreListener.onPushDistance(footerOffset);
        }
    }

    /**
     * 非主手指抬起后的处理逻辑
     */
    private void onSecondaryPointerUp(MotionEvent e) {
        // If the lifted finger was the active one, the other of the first two pointers takes over.
        // The active pointer's y then becomes lastMotionY; if it is no longer in the event,
        // activePointerId is cleared and nothing else changes.
        final int pointerIndex = MotionEventCompat.getActionIndex(e);
        final int pointerId = MotionEventCompat.getPointerId(e, pointerIndex);
        if (pointerId == activePointerId) {
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            lastMotionY = MotionEventCompat.getY(e, newPointerIndex);
            activePointerId = MotionEventCompat.getPointerId(e, newPointerIndex);
        }
        final int index = getPointerIndexSafely(e, activePointerId);
        if (activePointerId == -1) {
            return;
        }
        lastMotionY = MotionEventCompat.getY(e, index);
    }

    public boolean isTargetScrollWithLayout() {
        return targetScrollWithLayout;
    }

    /**
     * Read only by onLayout; offsetChildren moves the content with the header either way.
     */
    public void setTargetScrollWithLayout(boolean targetScrollWithLayout) {
        this.targetScrollWithLayout = targetScrollWithLayout;
    }

    public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
        this.pullRefreshEnabled = pullRefreshEnabled;
    }

    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
    }

    public void setSecondFloorEnabled(boolean secondFloorEnabled) {
        this.secondFloorEnabled = secondFloorEnabled;
    }

    /**
     * Takes dp; values below the header height are ignored. The second floor is pushed up if the
     * gap drops under SECOND_FLOOR_MARGIN_DP, e.g. at density 3, 80 dp gives 240, and a second
     * floor at 276 is only 36 apart, so it moves to 300.
     */
    public void setDistanceToRefresh(int distance) {
        if ((int) (distance * density) < headerViewHeight) {
            return;
        }
        distanceToRefresh = (int) (distance * density);
        if (distanceToSecondFloor - distanceToRefresh < SECOND_FLOOR_MARGIN_DP * density) {
            distanceToSecondFloor = (int) (distanceToRefresh + SECOND_FLOOR_MARGIN_DP * density);
        }
    }

    public float getDistanceToRefresh() {
        return distanceToRefresh;
    }

    public void setDistanceToSecondFloor(int distance) {
        // Takes dp; a value less than SECOND_FLOOR_MARGIN_DP beyond the refresh distance is logged
        // and ignored.
        if ((int) (distance * density) - distanceToRefresh < SECOND_FLOOR_MARGIN_DP * density) {
            RVLogger.e(TAG, "Distance to second floor must be more than 50dp longer than distance to refresh");
            return;
        }
        distanceToSecondFloor = (int) (distance * density);
    }

    public float getDistanceToSecondFloor() {
        return distanceToSecondFloor;
    }

    public void setMaxPushDistance(int maxPushDistance) {
        // Takes dp; must be at least the footer height in pixels, otherwise logged and ignored.
        if ((int) (maxPushDistance * density) < footerViewHeight) {
            RVLogger.e(TAG, "Max push distance must be larger than footer view height!");
            return;
        }
        this.maxPushDistance = (int) (maxPushDistance * density);
    }

    public void setRefreshOffset(int offset) {
        // Takes dp and rejects values above the header height. hiddenOffset is set on the first
        // measure, so a value given afterwards changes onLayout and animateHeaderToRefresh but not
        // the hidden position.
        if (headerViewHeight < (int) (offset * density)) {
            RVLogger.e(TAG, "Refresh offset cannot be larger than header view height.");
            return;
        }
        refreshOffset = (int) (offset * density);
    }

    public void setRefreshOffsetEnabled(boolean refreshOffsetEnabled) {
        this.refreshOffsetEnabled = refreshOffsetEnabled;
    }

    public int getRefreshOffset() {
        return refreshOffset;
    }

    /**
     * The header gets the same listener; this class itself calls only onRefresh and onPullDistance
     * on it.
     */
    public void setOnPullRefreshListener(OnPullRefreshListener pullRefreshListener) {
        this.pullRefreshListener = pullRefreshListener;
        if (null != refreshHeader) {
            refreshHeader.setPullRefreshListener(this.pullRefreshListener);
        }
    }

    /**
     * The footer gets the same listener; this class itself calls only onLoadMore and
     * onPushDistance on it.
     */
    public void setOnPushLoadMoreListener(PushLoadMoreListener pushLoadMoreListener) {
        this.pushLoadMoreListener = pushLoadMoreListener;
        if (null != loadMoreFooter) {
            loadMoreFooter.setPushLoadMoreListener(this.pushLoadMoreListener);
        }
    }

    /**
     * 设置拖拽系数
     */
    public void setDragRate(float dragRate) {
        // Only values strictly between 0 and 1 are taken, so the default 1 cannot be set again
        // once changed.
        if (dragRate > 0 && dragRate < 1) {
            this.dragRate = dragRate;
        } else {
            RVLogger.e(TAG, "Drag rate must be larger than 0 and smaller than 1!");
        }
    }

    /**
     * Puts the new header at the old header's child index; if the old one was not a child, index
     * -1 appends it. onMeasure remeasures it display-tall whatever height these params give.
     */
    public void setHeaderView(RefreshHeader headerView) {
        if (null != headerView) {
            int index = indexOfChild(refreshHeader);
            if (refreshHeader != null && index != -1) {
                removeView(refreshHeader);
            }
            refreshHeader = headerView;
            refreshHeader.setPullRefreshListener(pullRefreshListener);
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, headerViewHeight);
            addView(refreshHeader, index, lp);
        }
    }

    public void setHeaderViewHeight(int headerViewHeight) {
        // Takes dp and rejects values below refreshOffset; raises distanceToRefresh to at least
        // the new height and, if the second floor then lies below it, moves that
        // SECOND_FLOOR_MARGIN_DP beyond.
        if ((int) (headerViewHeight * density) < refreshOffset) {
            RVLogger.d(TAG, "HeaderView height cannot be smaller than refresh offset.");
            return;
        }
        this.headerViewHeight = (int) (headerViewHeight * density);
        if (distanceToRefresh < this.headerViewHeight) {
            distanceToRefresh = this.headerViewHeight;
        }
        if (distanceToSecondFloor < distanceToRefresh) {
            distanceToSecondFloor = (int) (distanceToRefresh + SECOND_FLOOR_MARGIN_DP * density);
        }

    }

    public int getHeaderViewHeight() {
        return headerViewHeight;
    }

    /**
     * Same index swap as setHeaderView; onMeasure measures the new footer maxPushDistance tall.
     */
    public void setFooterView(LoadMoreFooter footerView) {
        if (null != footerView) {
            int index = indexOfChild(loadMoreFooter);
            if (null != loadMoreFooter && index != -1) {
                removeView(loadMoreFooter);
            }
            loadMoreFooter = footerView;
            loadMoreFooter.setPushLoadMoreListener(pushLoadMoreListener);
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, footerViewHeight);
            addView(loadMoreFooter, index, lp);
        }
    }

    public void setFooterViewHeight(int footerViewHeight) {
        // Takes dp; maxPushDistance is raised to the new height if smaller, so a push can always
        // reach the footer height.
        if ((int) (footerViewHeight * density) > maxPushDistance) {
            maxPushDistance = (int) (footerViewHeight * density);
        }
        this.footerViewHeight = (int) (footerViewHeight * density);
    }

    public int getFooterViewHeight() {
        return footerViewHeight;
    }

    public RefreshHeader getRefresHeader() {
        return refreshHeader;
    }

    public LoadMoreFooter getLoadMoreFooter() {
        return loadMoreFooter;
    }

    /**
     * When the pointer is missing, clears the field activePointerId, which the parameter shadows,
     * and returns -1.
     */
    private int getPointerIndexSafely(MotionEvent event, int activePointerId) {
        int index = MotionEventCompat.findPointerIndex(event, activePointerId);
        if (index == -1) { //归零
            this.activePointerId = -1;
        }
        return index;
    }

    /**
     * Only stores the value; views move at the next layout, which reads it.
     */
    public void setCurrentTargetOffsetTop(int currentTargetOffsetTop) {
        this.currentTargetOffsetTop = currentTargetOffsetTop;
    }

    /**
     * 下拉刷新事件回调接口
     */
    public interface OnPullRefreshListener {

        /**
         * Called from the shared animation end when autoRefreshing is set, including after a user
         * release.
         */
        void onRefresh();

        /**
         * Pixels the header has moved from hidden, sent on every header move.
         */
        void onPullDistance(int distance);

        void onRefreshStateChanged(RefreshHeader.RefreshState oldState, RefreshHeader.RefreshState newState);
    }

    /**
     * 上拉加载事件回调接口
     */
    public interface PushLoadMoreListener {
        /**
         * Called when the footer settles open after a long enough push.
         */
        void onLoadMore();

        /**
         * Current footer offset in pixels, sent on every footer move.
         */
        void onPushDistance(int distance);

        void onPushStateChanged(LoadMoreFooter.LoadMoreState oldState, LoadMoreFooter.LoadMoreState newState);
    }
}
