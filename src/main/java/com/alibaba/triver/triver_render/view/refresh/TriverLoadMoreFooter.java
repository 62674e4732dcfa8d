/*
 * Shows an indeterminate spinner, centred at the top of a transparent background, in every footer
 * state except NONE.
 */
package com.alibaba.triver.triver_render.view.refresh;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;

/**
 * Footer that shows a small spinner while loading more.
 */
public class TriverLoadMoreFooter extends LoadMoreFooter {
    private final ProgressBar progressBar;

    public TriverLoadMoreFooter(Context context) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        // Hidden until the first change, to match the NONE state the footer starts in.
        progressBar.setVisibility(View.GONE);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    @Override
    protected void onStateChanged(LoadMoreState oldState, LoadMoreState newState) {
        // PUSH_TO_LOAD, RELEASE_TO_LOAD and LOADING all show the spinner; only NONE hides it.
        progressBar.setVisibility(newState == LoadMoreState.NONE ? View.GONE : View.VISIBLE);
    }
}
