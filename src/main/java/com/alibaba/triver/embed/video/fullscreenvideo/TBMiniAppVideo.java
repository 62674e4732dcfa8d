/*
 * Stacks a TextureView under a poster ImageView and holds the video's own state: url, loop, mute,
 * a pending seek, and the currentState that PlayerController drives through the package-private
 * onState* methods. The texture's surface is handed to the controller as soon as it is available.
 * A Handler on the main looper runs a repeating progress task, and subclasses receive its updates
 * in onProgress. enterFullScreen moves this view into the activity's content frame and remembers
 * where it came from; the static exitFullScreen puts the most recent one back.
 */
package com.alibaba.triver.embed.video.fullscreenvideo;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * The video surface with its poster: holds what is to play (url, loop, mute), follows the shared
 * player's state and can move itself into and out of full screen. States: 0 normal, 1 preparing,
 * 3 playing, 5 paused, 6 completed, 7 error.
 */
public class TBMiniAppVideo extends FrameLayout implements TextureView.SurfaceTextureListener {
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPARING = 1;
    public static final int CURRENT_STATE_PLAYING = 3;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    /**
     * Static, so one orientation is shared by every video that enters full screen.
     */
    public static int fullScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
    public static boolean allowMobileNetwork = false;
    /**
     * Only the video that most recently entered full screen. It is held weakly.
     */
    private static WeakReference<TBMiniAppVideo> fullScreenVideo;
    private static final int PROGRESS_INTERVAL_MS = 250;

    public int currentState = CURRENT_STATE_NORMAL;
    /**
     * Never null, so setUp and play can read it before any url has been set.
     */
    public DataSource dataSource = new DataSource("", "");
    public ImageView posterImageView;
    protected TextureView textureView;
    boolean loop;
    boolean muted;
    /**
     * Milliseconds to seek to once the player is prepared; 0 means none. setSeekPosition and
     * PlayerController.seekTo set it, and onPrepared reads and clears it.
     */
    int pendingSeekMs;
    protected int uiState;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Checked inside the task, so a run that is already posted stops itself after a cancel.
     */
    private boolean progressRunning;
    private ViewGroup normalParent;
    private int normalIndex;
    private ViewGroup.LayoutParams normalParams;

    /**
     * Reposts itself every PROGRESS_INTERVAL_MS while progressRunning holds. It runs on the main
     * looper, so onProgress may touch views.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (!progressRunning) {
                return;
            }
            onProgress(PlayerController.getCurrentPosition(), PlayerController.getDuration());
            handler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    /** The url (a String) and title of what is to play. */
    public static class DataSource {
        private final Object url;
        public final String title;

        public DataSource(Object url, String title) {
            this.url = url;
            this.title = title;
        }

        public Object getCurrentUrl() {
            return url;
        }
    }

    public TBMiniAppVideo(Context context) {
        super(context);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        posterImageView = new ImageView(context);
        posterImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Added after the texture, so the poster covers it until onStatePlaying hides it.
        addView(posterImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Sets what to play; the same url again keeps the current playback. */
    public void setUp(String url, String title, int screen, boolean loop) {
        this.loop = loop;
        // The loop flag is updated in every case. The same url while preparing, playing, paused or
        // completed keeps the current playback; from normal or error, the source is replaced and
        // the state reset.
        if (url != null && url.equals(dataSource.getCurrentUrl()) && currentState != CURRENT_STATE_NORMAL
                && currentState != CURRENT_STATE_ERROR) {
            return;
        }
        dataSource = new DataSource(url, title);
        currentState = CURRENT_STATE_NORMAL;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
        // The volume changes only if this video owns the player. Otherwise play applies muted when
        // it starts.
        if (PlayerController.getInstance().isCurrent(this)) {
            PlayerController.getInstance().applyVolume(muted);
        }
    }

    public void startVideo() {
        PlayerController.getInstance().play(this);
    }

    /** The controller's display state (which controls the std player shows). */
    public void setState(int state) {
        uiState = state;
    }

    public void startProgressTimer() {
        // Cancelling first means repeated starts never leave two copies of the task posted.
        cancelProgressTimer();
        progressRunning = true;
        // post runs the first update on the next turn of the main loop, then every 250 ms.
        handler.post(progressTask);
    }

    public void cancelProgressTimer() {
        progressRunning = false;
        handler.removeCallbacks(progressTask);
    }

    public void onSeekStarted() {
        cancelProgressTimer();
    }

    /** Seek target in seconds; the timer restarts from there. */
    public void setSeekPosition(int seconds) {
        // Seconds become milliseconds: 30 becomes 30000. Only the timer restarts here; the caller
        // does the seek itself.
        pendingSeekMs = seconds * 1000;
        if (currentState == CURRENT_STATE_PLAYING) {
            startProgressTimer();
        }
    }

    public void release() {
        cancelProgressTimer();
        // The shared player is stopped only if this video is its current one, so releasing an idle
        // video leaves another video's playback running.
        if (PlayerController.getInstance().isCurrent(this)) {
            PlayerController.stop(this);
        }
        currentState = CURRENT_STATE_NORMAL;
    }

    public void enterFullScreen() {
        Activity activity = FullScreenUtils.scanForActivity(getContext());
        // Needs both a hosting activity and a ViewGroup parent to return to. Otherwise nothing
        // changes.
        if (activity == null || !(getParent() instanceof ViewGroup)) {
            return;
        }
        normalParent = (ViewGroup) getParent();
        // Parent, index and layout params are saved so exitFullScreen can reinsert the view in the
        // same place.
        normalIndex = normalParent.indexOfChild(this);
        normalParams = getLayoutParams();
        // Removed first because a view can have only one parent.
        normalParent.removeView(this);
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        content.addView(this, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        activity.setRequestedOrientation(fullScreenOrientation);
        // Replaces any earlier full-screen reference, so only this video can be restored.
        fullScreenVideo = new WeakReference<TBMiniAppVideo>(this);
    }

    /** Puts the full-screen video back where it was. */
    public static void exitFullScreen() {
        TBMiniAppVideo video = fullScreenVideo == null ? null : fullScreenVideo.get();
        // Cleared before the checks, so a second call does nothing.
        fullScreenVideo = null;
        if (video == null || video.normalParent == null) {
            return;
        }
        if (video.getParent() instanceof ViewGroup) {
            ((ViewGroup) video.getParent()).removeView(video);
        }
        // The index is capped at the child count in case the old parent lost children in the
        // meantime: index 3 with 2 children inserts at 2.
        video.normalParent.addView(video, Math.min(video.normalIndex, video.normalParent.getChildCount()),
                video.normalParams);
        // Always portrait on exit, whatever the orientation was before entering full screen.
        FullScreenUtils.setRequestedOrientation(video.getContext(), ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    void onStatePreparing() {
        currentState = CURRENT_STATE_PREPARING;
    }

    void onStatePlaying() {
        currentState = CURRENT_STATE_PLAYING;
        // The poster hides when playback starts, and nothing in this class shows it again.
        posterImageView.setVisibility(INVISIBLE);
    }

    void onStatePause() {
        currentState = CURRENT_STATE_PAUSE;
    }

    void onStateAutoComplete() {
        currentState = CURRENT_STATE_AUTO_COMPLETE;
        // Completion and error stop the timer here. On pause, stopping it is left to the caller.
        cancelProgressTimer();
    }

    void onStateError(String message) {
        currentState = CURRENT_STATE_ERROR;
        cancelProgressTimer();
    }

    /** Called every quarter second while the progress timer runs. */
    protected void onProgress(long positionMs, long durationMs) {
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Each texture gets a new Surface. The controller keeps the latest one, sets it on the
        // player now and reapplies it on every play.
        PlayerController.getInstance().setSurface(new Surface(surface));
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
