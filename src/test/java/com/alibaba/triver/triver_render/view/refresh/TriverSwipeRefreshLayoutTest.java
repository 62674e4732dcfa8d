/*
 * Drives TriverSwipeRefreshLayout through one whole pull-to-refresh gesture made of synthetic
 * touch events and checks the header state after each step. The expected path is PULL_TO_REFRESH
 * after a short drag, RELEASE_TO_REFRESH after a long one, REFRESHING with exactly one onRefresh
 * after release, and NONE once setRefreshing(false) is called. The listener writes into the test's
 * fields, recording every new state and counting refreshes. Before any touch is sent, the layout
 * is given a child view, attached to an activity and measured and laid out at 480 by 800.
 */
package com.alibaba.triver.triver_render.view.refresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TriverSwipeRefreshLayoutTest {

    /**
     * Every newState passed to onRefreshStateChanged, in order; the final assertion uses it to
     * check that REFRESHING came before the last NONE.
     */
    private final List<RefreshHeader.RefreshState> states = new ArrayList<>();
    /**
     * Number of onRefresh calls; exactly 1 is expected after the single release.
     */
    private int refreshes;

    @Test
    public void aPullStartsReleasesIntoRefreshingAndFinishes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TriverSwipeRefreshLayout layout = new TriverSwipeRefreshLayout(activity);
        layout.setPullRefreshEnabled(true);
        layout.setOnPullRefreshListener(new TriverSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                refreshes++;
            }

            @Override
            public void onPullDistance(int distance) {
            }

            @Override
            public void onRefreshStateChanged(RefreshHeader.RefreshState oldState, RefreshHeader.RefreshState newState) {
                states.add(newState);
            }
        });
        layout.addView(new View(activity));
        activity.setContentView(layout);
        layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 480, 800);

        // start: the finger goes down and drags the content down a little
        layout.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, 10));
        layout.onInterceptTouchEvent(event(MotionEvent.ACTION_MOVE, 100));
        // y=110 is 100 pixels below the down point, a pull the test expects to stay short of the
        // release state.
        layout.onTouchEvent(event(MotionEvent.ACTION_MOVE, 110));
        assertEquals(RefreshHeader.RefreshState.PULL_TO_REFRESH, layout.getRefresHeader().getCurrentState());

        // pulled past the refresh distance, released: the page refreshes
        layout.onTouchEvent(event(MotionEvent.ACTION_MOVE, 700));
        assertEquals(RefreshHeader.RefreshState.RELEASE_TO_REFRESH, layout.getRefresHeader().getCurrentState());
        layout.onTouchEvent(event(MotionEvent.ACTION_UP, 700));
        // Advances the main looper by one second and runs what is due, so anything posted after
        // the release has run before the state is read.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(RefreshHeader.RefreshState.REFRESHING, layout.getRefresHeader().getCurrentState());
        assertEquals(1, refreshes);

        // finish: the page ends the refresh and the header hides
        layout.setRefreshing(false);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(RefreshHeader.RefreshState.NONE, layout.getRefresHeader().getCurrentState());
        // indexOf gives the first REFRESHING and lastIndexOf the last NONE, so the check asks that
        // a NONE was reported after refreshing began.
        assertTrue(states.indexOf(RefreshHeader.RefreshState.REFRESHING) < states.lastIndexOf(RefreshHeader.RefreshState.NONE));
    }

    /**
     * A single-pointer event at x=100 and the given y, with down time and event time both now; the
     * final 0 is the meta state.
     */
    private static MotionEvent event(int action, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, 100, y, 0);
    }
}
