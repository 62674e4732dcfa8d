/*
 * Hosts a page's render view in a standalone FrameLayout sized by the listener, and hands that
 * container to the host once createComponent is called. addRenderView builds and lays out the
 * container, forwards clicks and touch-up events to the render as "onBcComponentClick", and starts
 * a 5-second timeout. createComponent and the timeout both settle on the main looper and set
 * renderFinished, so the host gets at most one of addComponentView or onError per container.
 * notifyContainerReady separately signals onReady after a short delay.
 */
package com.alibaba.triver.open.container;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.view.EmbedPageContext;
import com.alibaba.ariver.engine.api.EngineUtils;
import com.alibaba.ariver.engine.api.Worker;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.triver.kit.api.proxy.ITriverMonitorProxy;

/**
 * An embed view context without any Title bar or navigation bar.
 *
 * @see EmbedPageContext
 */
public class OpenEmbedPageContext extends EmbedPageContext {

    private Context context;

    private OpenContainerListener callback;

    /**
     * Set once the container is delivered or the timeout has fired; afterwards neither path calls
     * the listener again.
     */
    private boolean renderFinished;

    /**
     * Main-looper handler that orders the timeout, the deferred re-layout, the ready notice and
     * the component hand-off.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Created anew by each addRenderView call; this is the view the host receives in
     * addComponentView.
     */
    private ViewGroup containerView;

    /**
     * Captured in attachPage so click and touch forwarding can reach the app's engine worker and
     * render.
     */
    private Page page;

    public OpenEmbedPageContext(FragmentActivity context, OpenContainerListener callback) {
        super(context);
        this.callback = callback;
        this.context = context;
    }

    @Nullable
    @Override
    public Activity getActivity() {
        if (context instanceof Activity) {
            return (Activity) context;
        }
        return null;
    }

    @Override
    public int getContentViewWidth() {
        // Without a listener the content size is reported as 0 by 0.
        return callback != null ? callback.getWidth() : 0;
    }

    @Override
    public int getContentViewHeight() {
        return callback != null ? callback.getHeight() : 0;
    }

    @Override
    public void attachPage(Page page) {
        // The session id joins the app id with the App object's identity hash, e.g. app id A gives
        // "session_A_<hash>", so two instances of one app get different ids. Both params are
        // written before the base attachPage runs.
        page.getStartParams().putString("sessionId", "session_" + page.getApp().getAppId() + "_" + page.getApp().hashCode());
        page.getStartParams().putBoolean("isTinyApp", true);
        this.page = page;
        super.attachPage(page);
    }

    @Override
    public ViewGroup getView() {
        // Returns no view; the host gets the container through addComponentView instead.
        return null;
    }

    @Override
    public void addRenderView(View view) {
        containerView = new FrameLayout(context);
        // The container is new and not attached to any hierarchy, so it is measured and laid out
        // by hand at the listener's exact size; this needs a non-null callback.
        containerView.measure(View.MeasureSpec.makeMeasureSpec(callback.getWidth(), View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(callback.getHeight(), View.MeasureSpec.EXACTLY));
        containerView.layout(0, 0, containerView.getMeasuredWidth(),
            containerView.getMeasuredHeight());
        containerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Worker worker = EngineUtils.getWorker(page.getApp().getEngineProxy());
                EngineUtils.sendToRender(page.getRender(), worker, "onBcComponentClick", null, null);

            }
        });

        // Tracks the touch sequence and forwards a release that was not a move to the render as a click.
        view.setOnTouchListener(new View.OnTouchListener() {

            // A DOWN from idle sets the pressed state, a MOVE after a press marks a drag, and an
            // UP sends a click unless a drag was seen. For example, DOWN then UP sends one click,
            // and DOWN, MOVE, UP sends none. A second DOWN without an UP cancels, and the next UP
            // still clicks because the state is not MOVED.
            public static final int STATE_IDLE = 0;
            public static final int STATE_PRESSED = 1;
            public static final int STATE_MOVED = 2;
            public static final int STATE_CANCELLED = 3;
            private int touchState = STATE_IDLE;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (touchState == STATE_IDLE) {
                            touchState = STATE_PRESSED;
                        } else {
                            touchState = STATE_CANCELLED;
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        if (touchState != STATE_MOVED) {
                            touchState = STATE_IDLE;

                            Worker worker = EngineUtils.getWorker(page.getApp().getEngineProxy());
                            EngineUtils.sendToRender(page.getRender(), worker, "onBcComponentClick", null, null);
                        } else if (touchState == STATE_MOVED) {
                            touchState = STATE_IDLE;
                        } else {
                            touchState = STATE_CANCELLED;
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        switch (touchState) {
                            case STATE_PRESSED:
                            case STATE_MOVED:
                                touchState = STATE_MOVED;
                                break;

                            case STATE_IDLE:
                            default:
                                touchState = STATE_CANCELLED;
                                break;
                        }

                        break;

                    default:
                        touchState = STATE_CANCELLED;
                }

                // Returning false leaves the event unconsumed, so the render view still handles
                // its own touches.
                return false;
            }
        });

        // The timeout is armed here; createComponent cancels it if it comes first.
        handler.postDelayed(renderTimeoutTask, 5000);
        containerView.addView(view, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        RVProxy.get(ITriverMonitorProxy.class).addStagePerformance(page.getApp(), "viewShow");

        // Layout is repeated on the next main-loop turn so the listener's size is read again after
        // the current work finishes.
        handler.post(new Runnable() {
            @Override
            public void run() {
                containerView.measure(View.MeasureSpec.makeMeasureSpec(callback.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(callback.getHeight(), View.MeasureSpec.EXACTLY));
                containerView.layout(0, 0, containerView.getMeasuredWidth(),
                    containerView.getMeasuredHeight());
            }
        });
    }

    private Runnable renderTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (!renderFinished) {
                // The error fires only if the container was not already delivered; the flag is
                // then set so a late createComponent does nothing.
                callback.onError("AC_RENDER_TIMEOUT", "渲染超时");
            }
            renderFinished = true;
            RVLogger.w("OpenEmbedPageContext", "AC_RENDER_TIMEOUT");
        }
    };

    public void notifyContainerReady() {
        // Ready is announced 100 ms later on the main looper, without checking renderFinished.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.onReady();
            }
        }, 100);
    }

    public void createComponent() {
        RVLogger.w("OpenEmbedPageContext", "createComponent");
        if (null != callback && !renderFinished) {
            try {

                // The timeout is cancelled first and the flag is checked again inside the posted
                // task, so the container and the timeout error cannot both reach the listener.
                handler.removeCallbacks(renderTimeoutTask);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!renderFinished) {
                            callback.addComponentView(containerView);
                        }
                        renderFinished = true;
                    }
                });

            } catch (Throwable e) {
                RVLogger.w(Log.getStackTraceString(e));
            }
        }
    }

}
