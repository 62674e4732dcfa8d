/*
 * Base for headers driven through RefreshState. The header owns its current state: changeToState
 * updates it, has the subclass redraw, then tells the listener both the old and the new state.
 * Subclasses also take a pull progress and a colour style, and they may offer a second-floor view.
 */
package com.alibaba.triver.triver_render.view.refresh;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The header above the content of a TriverSwipeRefreshLayout. The layout moves it through the
 * refresh states; each change is shown by the header and told to the pull refresh listener.
 */
public abstract class RefreshHeader extends FrameLayout {

    public enum RefreshState {
        NONE,
        PULL_TO_REFRESH,
        RELEASE_TO_REFRESH,
        REFRESHING,
        PREPARE_TO_SECOND_FLOOR,
        SECOND_FLOOR_START,
        SECOND_FLOOR_END
    }

    public enum RefreshHeaderStyle {
        NORMAL,
        DARK
    }

    /**
     * Starts at NONE, so the first change reports NONE as its old state.
     */
    protected RefreshState currentState = RefreshState.NONE;
    protected TriverSwipeRefreshLayout.OnPullRefreshListener pullRefreshListener;

    public RefreshHeader(Context context) {
        super(context);
    }

    public void setPullRefreshListener(TriverSwipeRefreshLayout.OnPullRefreshListener listener) {
        this.pullRefreshListener = listener;
    }

    public RefreshState getCurrentState() {
        return currentState;
    }

    /**
     * Moving to the state it is already in does nothing.
     */
    public void changeToState(RefreshState state) {
        // Null is ignored as well, so the state is never null and no listener is told of a
        // non-change.
        if (state == null || state == currentState) {
            return;
        }
        RefreshState oldState = currentState;
        // Updated first, so both callbacks see the new value through getCurrentState.
        currentState = state;
        onStateChanged(oldState, state);
        if (pullRefreshListener != null) {
            pullRefreshListener.onRefreshStateChanged(oldState, state);
        }
    }

    /** Shows the new state. */
    protected abstract void onStateChanged(RefreshState oldState, RefreshState newState);

    /** How far the pull has gone towards the refresh distance, 0 to 1. */
    public abstract void setProgress(float progress);

    /** The view shown on a pull past the second floor distance, or null. */
    public View getSecondFloorView() {
        // A header that keeps this default has no second-floor view.
        return null;
    }

    public abstract void setHeaderStyle(RefreshHeaderStyle style);
}
