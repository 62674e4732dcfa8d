/*
 * Shows the refresh states with a text tip and a spinner, stacked in a vertical column anchored to
 * the header's bottom edge. The constructor builds the views and applies the NORMAL style. After
 * that, onStateChanged swaps the tip text and the spinner for each state, setProgress fades the
 * tip in as the pull goes on, and setHeaderStyle picks the tip colour.
 */
package com.alibaba.triver.triver_render.view.refresh;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.triver.triver_render.R;

/**
 * Header with a tip text over a progress spinner, laid at the bottom of the header area: "pull to
 * refresh", "release to refresh", then the spinner while refreshing.
 */
public class TriverRefreshHeader extends RefreshHeader {
    protected final TextView tipView;
    protected final ProgressBar progressBar;

    public TriverRefreshHeader(Context context) {
        super(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        // 12 dp converted to pixels and truncated; at density 3 this gives 36 px above and below.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        content.setPadding(0, padding, 0, padding);
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.GONE);
        // Added first, so the spinner sits above the tip in the column.
        content.addView(progressBar, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        tipView = new TextView(context);
        tipView.setGravity(Gravity.CENTER);
        tipView.setTextSize(12);
        content.addView(tipView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Bottom gravity keeps the column at the header's lower edge, however tall the header is
        // laid out.
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        // Gives the tip its gray colour before any style is set from outside.
        setHeaderStyle(RefreshHeaderStyle.NORMAL);
    }

    @Override
    protected void onStateChanged(RefreshState oldState, RefreshState newState) {
        switch (newState) {
            case PULL_TO_REFRESH:
                tipView.setText(R.string.triver_open_pullrefresh_tip);
                progressBar.setVisibility(View.GONE);
                break;
            case RELEASE_TO_REFRESH:
                tipView.setText(R.string.triver_open_releaserefresh_tip);
                progressBar.setVisibility(View.GONE);
                break;
            case REFRESHING:
                tipView.setText(R.string.triver_open_refresh_tip);
                progressBar.setVisibility(View.VISIBLE);
                break;
            // NONE and the three second-floor states all land here, which clears the tip and hides
            // the spinner.
            default:
                tipView.setText("");
                progressBar.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void setProgress(float progress) {
        // Clamped to the alpha range: 1.5 gives 1, -0.2 gives 0, and 0.4 stays 0.4.
        tipView.setAlpha(Math.max(0f, Math.min(1f, progress)));
    }

    @Override
    public void setHeaderStyle(RefreshHeaderStyle style) {
        // Only DARK gives white text; any other style, null included, gives gray.
        tipView.setTextColor(style == RefreshHeaderStyle.DARK ? Color.WHITE : Color.GRAY);
    }
}
