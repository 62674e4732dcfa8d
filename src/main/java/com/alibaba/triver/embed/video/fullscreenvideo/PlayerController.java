/*
 * Owns the single MediaPlayer behind every embedded video, along with the video it is currently
 * playing for. play resets the player onto a video's url and prepares it asynchronously.
 * onPrepared, onCompletion and onError then call back into that video's onState* methods. The
 * static controls act on the singleton and touch the player only once prepared is true; before
 * that they return 0 or do nothing. The surface from the most recent TextureView is kept so it can
 * be attached to a new or reset player.
 */
package com.alibaba.triver.embed.video.fullscreenvideo;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import com.alibaba.ariver.kernel.common.utils.RVLogger;

/**
 * The one media player that the embedded videos share; only the video last started plays.
 */
public class PlayerController implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {
    private static final String TAG = "AriverVideoComp";
    /**
     * Created lazily in getInstance and never cleared. releaseAll drops the player but keeps this
     * object.
     */
    private static PlayerController instance;

    private MediaPlayer mediaPlayer;
    private TBMiniAppVideo current;
    private Surface surface;
    /**
     * True from onPrepared until the next play, stop or releaseAll. It guards calls that
     * MediaPlayer allows only after preparation.
     */
    private boolean prepared;

    public static synchronized PlayerController getInstance() {
        if (instance == null) {
            instance = new PlayerController();
        }
        return instance;
    }

    /** Makes sure a player exists before a video is set up. */
    public void prepare() {
        // Listeners are attached once, when the player is created. releaseAll sets the player to
        // null, so the next call here builds a new one.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
        }
    }

    void play(TBMiniAppVideo video) {
        prepare();
        // Taking over the player moves the previous video to the paused state first, so only one
        // video shows as playing.
        if (current != null && current != video) {
            current.onStatePause();
        }
        current = video;
        prepared = false;
        try {
            // reset clears any earlier source, so setDataSource can be called again on the same
            // player.
            mediaPlayer.reset();
            // The url is stored as an Object, so it is converted with String.valueOf.
            mediaPlayer.setDataSource(String.valueOf(video.dataSource.getCurrentUrl()));
            mediaPlayer.setLooping(video.loop);
            applyVolume(video.muted);
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
            mediaPlayer.prepareAsync();
            // The video is marked preparing only after prepareAsync is queued. If any step above
            // throws, it gets onStateError instead.
            video.onStatePreparing();
        } catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));
            video.onStateError(e.getMessage());
        }
    }

    void setSurface(Surface surface) {
        this.surface = surface;
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    void applyVolume(boolean muted) {
        if (mediaPlayer != null) {
            float volume = muted ? 0f : 1f;
            mediaPlayer.setVolume(volume, volume);
        }
    }

    boolean isCurrent(TBMiniAppVideo video) {
        return current == video;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (current != null) {
            // A seek requested before preparation is applied here once and then cleared; 0 means
            // there is none.
            int seek = current.pendingSeekMs;
            if (seek > 0) {
                mp.seekTo(seek);
                current.pendingSeekMs = 0;
            }
            mp.start();
            current.onStatePlaying();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // A looping video restarts on its own, so only non-looping ones report completion.
        if (current != null && !current.loop) {
            current.onStateAutoComplete();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (current != null) {
            current.onStateError("what=" + what + ", extra=" + extra);
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    public static boolean isPlaying() {
        PlayerController c = getInstance();
        try {
            // isPlaying can throw IllegalStateException in some player states; that counts as not
            // playing.
            return c.mediaPlayer != null && c.prepared && c.mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public static void pause() {
        PlayerController c = getInstance();
        // Acts only when the player is actually playing. Otherwise the call does nothing and no
        // state change is sent.
        if (isPlaying()) {
            c.mediaPlayer.pause();
            if (c.current != null) {
                c.current.onStatePause();
            }
        }
    }

    public static void resume() {
        PlayerController c = getInstance();
        // Restarts the player whenever it is prepared, whatever the video's state.
        if (c.mediaPlayer != null && c.prepared) {
            c.mediaPlayer.start();
            if (c.current != null) {
                c.current.onStatePlaying();
            }
        }
    }

    public static void seekTo(long ms) {
        PlayerController c = getInstance();
        if (c.mediaPlayer != null && c.prepared) {
            c.mediaPlayer.seekTo((int) ms);
        } else if (c.current != null) {
            c.current.pendingSeekMs = (int) ms;
        }
    }

    public static void setSpeed(float speed) {
        PlayerController c = getInstance();
        // Speed needs PlaybackParams from API 23. Zero or negative speeds are ignored.
        if (c.mediaPlayer != null && c.prepared && Build.VERSION.SDK_INT >= 23 && speed > 0) {
            try {
                PlaybackParams params = c.mediaPlayer.getPlaybackParams();
                c.mediaPlayer.setPlaybackParams(params.setSpeed(speed));
            } catch (Exception e) {
                RVLogger.e(TAG, "setSpeed: " + e.getMessage());
            }
        }
    }

    public static long getCurrentPosition() {
        PlayerController c = getInstance();
        return c.mediaPlayer != null && c.prepared ? c.mediaPlayer.getCurrentPosition() : 0;
    }

    public static long getDuration() {
        PlayerController c = getInstance();
        return c.mediaPlayer != null && c.prepared ? c.mediaPlayer.getDuration() : 0;
    }

    /** Stops the given video if it is the one playing. */
    static void stop(TBMiniAppVideo video) {
        PlayerController c = getInstance();
        // A request from a video that is not the current one leaves the player alone.
        if (c.current == video && c.mediaPlayer != null) {
            try {
                c.mediaPlayer.stop();
            } catch (IllegalStateException e) {
                // not started yet
            }
            // Marked unprepared after stopping, so the position and control calls return 0 or do
            // nothing until play prepares the player again.
            c.prepared = false;
        }
    }

    /** Lets go of the player altogether. */
    public static void releaseAll() {
        PlayerController c = getInstance();
        if (c.mediaPlayer != null) {
            c.mediaPlayer.release();
            c.mediaPlayer = null;
        }
        c.prepared = false;
        c.current = null;
    }
}
