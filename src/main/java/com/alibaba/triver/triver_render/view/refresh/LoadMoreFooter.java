/*
 * Base for footers driven through LoadMoreState. The footer keeps its current state itself, and
 * changeToState is the way to move it. That method has the subclass redraw before the listener is
 * told, so the view already shows the new state when the listener hears of it.
 */
package com.alibaba.triver.triver_render.view.refresh;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The footer below the content of a TriverSwipeRefreshLayout. The layout moves it through the
 * load-more states; each change is shown by the footer and told to the push listener.
 */
public abstract class LoadMoreFooter extends FrameLayout {

    public enum LoadMoreState {
        NONE,
        PUSH_TO_LOAD,
        RELEASE_TO_LOAD,
        LOADING
    }

    /**
     * Starts at NONE, so the first real change reports NONE as the old state.
     */
    protected LoadMoreState currentState = LoadMoreState.NONE;
    protected TriverSwipeRefreshLayout.PushLoadMoreListener pushLoadMoreListener;

    public LoadMoreFooter(Context context) {
        super(context);
    }

    public void setPushLoadMoreListener(TriverSwipeRefreshLayout.PushLoadMoreListener listener) {
        this.pushLoadMoreListener = listener;
    }

    public LoadMoreState getCurrentState() {
        return currentState;
    }

    /**
     * Moving to the state it is already in does nothing.
     */
    public void changeToState(LoadMoreState state) {
        // A null state is ignored as well, so currentState is never null.
        if (state == null || state == currentState) {
            return;
        }
        LoadMoreState oldState = currentState;
        // Set before both callbacks, so either one reads the new value through getCurrentState.
        currentState = state;
        onStateChanged(oldState, state);
        if (pushLoadMoreListener != null) {
            pushLoadMoreListener.onPushStateChanged(oldState, state);
        }
    }

    /** Shows the new state. */
    protected abstract void onStateChanged(LoadMoreState oldState, LoadMoreState newState);
}
