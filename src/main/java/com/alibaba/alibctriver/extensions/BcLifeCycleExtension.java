/*
 * Triver lifecycle hook that runs the protocol pre-launch at most once until the next onDestroy.
 * onStartApp stores the launch Context. The first onResume after that calls
 * AlibcProtocolUtils.executePreLaunch with the package name and the current time. onDestroy lowers
 * the resume counter so that a later resume can trigger it again.
 */
package com.alibaba.alibctriver.extensions;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.alibaba.alibcprotocol.utils.AlibcProtocolUtils;
import com.alibaba.baichuan.trade.common.utils.AlibcLogger;
import com.alibaba.triver.point.TriverLifecyclePoint;

import java.util.concurrent.atomic.AtomicInteger;

public class BcLifeCycleExtension implements TriverLifecyclePoint {
    private static final String TAG = BcLifeCycleExtension.class.getSimpleName();

    /**
     * Captured by onStartApp. Until then onResume leaves the counter at 0, so an earlier resume
     * does not use up the pre-launch.
     */
    private Context context;

    //用于当Activity preLaunch唤醒的场景
    private AtomicInteger resumeCount = new AtomicInteger(0);

    @Override
    public void onInitialized() {

    }

    @Override
    public void onStartApp(Context context, Uri uri, Bundle bundle) {
        AlibcLogger.i(TAG, "execute onStartApp");
        this.context = context;
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onResume(String s, String s1, Bundle bundle) {
        AlibcLogger.i(TAG, "TriverMainActivity onResume");
        // Any positive count skips pre-launch; the count is raised only once a context is known.
        if (resumeCount.get() > 0) {
            return;
        }

        //main resume启动后增加预启动逻辑
        if (null != context) {
            resumeCount.getAndIncrement();
            AlibcProtocolUtils.executePreLaunch(context, context.getPackageName(), System.currentTimeMillis());
        }
    }

    @Override
    public void onPause(String s, String s1, Bundle bundle) {

    }

    @Override
    public void onDestroy(String s, String s1, Bundle bundle) {
        // The decrement is unconditional. From 1 it returns to 0, letting the next onResume
        // pre-launch again. From 0 it goes to -1, which onResume also treats as not yet launched.
        AlibcLogger.i(TAG, "execute onDestroy");
        //不管什么情况resumeCount减1
        resumeCount.getAndDecrement();
    }

    @Override
    public void onMoveBackground(String s, String s1, Bundle bundle) {

    }

    @Override
    public void onMoveForeground(String s, String s1, Bundle bundle) {

    }

    @Override
    public void onFinalized() {

    }
}
