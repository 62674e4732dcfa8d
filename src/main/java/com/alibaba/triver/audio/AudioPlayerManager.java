/*
 * Plays one background audio track through a single shared MediaPlayer and reports its state to
 * the page as events. getInstance creates the player once and registers this object for every
 * MediaPlayer callback. load or play sets the data source and calls prepareAsync; onPrepared then
 * starts playback, seeks to startPosition and starts a one-second timer that sends time updates.
 * The paused flag, the current AudioInfo and the timer are shared by all methods, and events reach
 * the page only after setApiContext has supplied an ApiContext.
 */
package com.alibaba.triver.audio;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import com.alibaba.ariver.engine.api.bridge.model.ApiContext;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.fastjson.JSONObject;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 后台音频全局播放器
 */
public class AudioPlayerManager implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, PlayerControl {

    private static final String TAG = "GlobalAudioPlayer";
    /**
     * Event names passed to ApiContext.sendEvent, each sent with a body of the form {"data":
     * params}.
     */
    private static final String CAN_PLAY_EVENT = "onBackgroundAudioCanPlay";
    private static final String PLAY_EVENT = "onBackgroundAudioPlay";
    private static final String PAUSE_EVENT = "onBackgroundAudioPause";
    private static final String STOP_EVENT = "onBackgroundAudioStop";
    private static final String ENDED_EVENT = "onBackgroundAudioEnded";
    private static final String TIME_UPDATE_EVENT = "onBackgroundAudioTimeUpdate";
    private static final String ERROR_EVENT = "onBackgroundAudioError";
    private static final String WAITING_EVENT = "onBackgroundAudioWaiting";
    private static final String SEEKING_EVENT = "onBackgroundAudioSeeking";
    private static final String SEEKED_EVENT = "onBackgroundAudioSeeked";
    /**
     * Created once in the constructor and reused for every track; reset() returns it to the idle
     * state so that a new data source can be set.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Last percentage from onBufferingUpdate; it is set to 0 by reset() and whenever a new source
     * starts preparing.
     */
    private int bufferPercent;
    /**
     * Track most recently passed to load, which compares it with the next one to decide whether
     * playback must stop.
     */
    private AudioInfo audio;
    /**
     * True only between pause() and the next resume or stop(); it is what makes play() resume
     * instead of loading the source again.
     */
    private boolean paused = false;
    private static AudioPlayerManager instance;
    private ApiContext apiContext;
    /**
     * Position in milliseconds that is sought to right after preparation; apply() divides it by
     * 1000 because seekTo takes seconds.
     */
    private int startPosition = 0;

    /**
     * Until this is called, sendEvent and sendError return without sending anything.
     */
    public void setApiContext(ApiContext apiContext) {
        this.apiContext = apiContext;
    }

    @Override
    public void load(AudioInfo audio) {
        // A playing or paused track is kept when AudioInfo.equals finds the same track loaded
        // again, so a paused one resumes in play(). A different track is stopped, which also
        // resets the player. With nothing playing or paused, reset alone returns the player to
        // idle so setDataSource can be called.
        try {
            // 如果是加载之前的资源则不停止播放
            boolean stop = isPaused() || isPlaying();
            if (stop) {
                if (!this.audio.equals(audio)) {
                    // 停止数据加载和播放
                    stop();
                }
            } else {
                reset();
            }
        } catch (Exception e) {
            // Failures are only logged, so the new track is still stored and started below.
            RVLogger.w(Log.getStackTraceString(e));
            RVLogger.e(TAG, "play new audio , stop error : " + e.getMessage());
        }

        this.audio = audio;
        // When the same track is still playing, nothing more is done; otherwise play() either
        // resumes it or loads the new source.
        if (!isPlaying()) {
            play();
        }
    }

    @Override
    public void play() {
        try {
            if (mediaPlayer == null) {
                return;
            }
            // Acts as a toggle: a playing track is paused, a paused one resumes and restarts the
            // time-update timer, and otherwise the source is set and prepared, with playback
            // starting later in onPrepared.
            if (isPlaying()) {
                pause();
            } else if (paused) {
                mediaPlayer.start();
                paused = false;
                sendEvent(PLAY_EVENT, new JSONObject());
                startTimer();
            } else {
                // With no audio or no src, nothing is loaded and no event is sent.
                if (audio != null && audio.src != null) {
                    mediaPlayer.setDataSource(audio.src);
                    // prepareAsync returns at once; WAITING is sent now, and CAN_PLAY and PLAY
                    // follow from onPrepared.
                    mediaPlayer.prepareAsync();
                    // 开始播放后清0
                    bufferPercent = 0;
                    sendEvent(WAITING_EVENT, new JSONObject());
                }
            }
        } catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));
        }
    }

    @Override
    public boolean isPlaying() {
        boolean playing = false;
        try {
            // Any exception from the player counts as not playing.
            playing = mediaPlayer != null && mediaPlayer.isPlaying();
        } catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));
        }
        return playing;
    }

    @Override
    public void pause() {
        try {
            // The timer is cancelled as well, so no time updates are sent while paused.
            mediaPlayer.pause();
            paused = true;
            sendEvent(PAUSE_EVENT, new JSONObject());
            stopTimer();
        } catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));
        }
    }

    @Override
    public void stop() {
        try {
            // The STOP event is sent only if MediaPlayer.stop does not throw.
            mediaPlayer.stop();
            sendEvent(STOP_EVENT, new JSONObject());
        } catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));
        }
        // Clearing paused before the reset makes the next play() set the data source again instead
        // of calling start on an idle player.
        paused = false;
        reset();
    }

    @Override
    public void seekTo(int position) {
        try {
            // position is in seconds; for example 12 becomes 12000 ms for MediaPlayer.seekTo, and
            // SEEKED is sent later from onSeekComplete.
            mediaPlayer.seekTo(position * 1000);
        } catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));
        }
    }

    @Override
    public void reset() {
        try {
            // The timer is stopped first so that no time update reads the player while it is being
            // reset.
            stopTimer();
            mediaPlayer.reset();
            bufferPercent = 0;
        } catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));
        }
    }

    @Override
    public void release() {

    }

    /**
     * Wraps params as {"data": params} so that every event has the same shape; the third argument
     * of ApiContext.sendEvent is passed as null.
     */
    public void sendEvent(String event, JSONObject params) {
        if (apiContext == null) {
            return;
        }
        JSONObject toSend = new JSONObject();
        toSend.put("data", params);
        apiContext.sendEvent(event, toSend, null);
    }

    /**
     * Sends ERROR_EVENT with the body {"data": {"error": info}}; in this class onError is its
     * caller.
     */
    public void sendError(String info) {
        if (apiContext == null) {
            return;
        }
        JSONObject params = new JSONObject();
        params.put("error", info);
        JSONObject toSend = new JSONObject();
        toSend.put("data", params);
        apiContext.sendEvent(ERROR_EVENT, toSend, null);
    }

    /**
     * Private so that getInstance is the only way to create the player; STREAM_MUSIC routes output
     * to the media volume.
     */
    private AudioPlayerManager() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
    }

    /**
     * synchronized so that two threads calling it first cannot each create a MediaPlayer.
     */
    public static synchronized AudioPlayerManager getInstance() {
        if (instance == null) {
            instance = new AudioPlayerManager();
        }
        return instance;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int bufferPercent) {
        this.bufferPercent = bufferPercent;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Reaching the end sends ENDED and stops time updates; the paused flag is left as it was.
        sendEvent(ENDED_EVENT, new JSONObject());
        stopTimer();

    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {

        String errorInfo = "";
        String errorMsg = "";
        // Any what other than MEDIA_ERROR_UNKNOWN is reported as SERVER_DIED. extra picks the
        // detail, and codes outside the four known ones are reported with both raw numbers. The
        // two parts are joined by a tab, for example UNKNOWN_ERROR then TIMED_OUT_ERROR.
        if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
            errorInfo = "UNKNOWN_ERROR";
        } else {
            errorInfo = "SERVER_DIED";
        }

        switch (extra) {
            case MediaPlayer.MEDIA_ERROR_IO:
                errorMsg = "IO_ERROR";
                break;

            case MediaPlayer.MEDIA_ERROR_MALFORMED:
                errorMsg = "ERROR_MALFORMED";
                break;

            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                errorMsg = "TIMED_OUT_ERROR";
                break;

            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                errorMsg = "ERROR_UNSUPPORTED";
                break;

            default:
                errorMsg = "error code , what is : " + what + "   extra is :" + extra;
                break;
        }
        sendError(errorInfo + "\t" + errorMsg);
        // Returning false below tells MediaPlayer the error was not handled, which makes it call
        // onCompletion, so ENDED follows the error event.
        stopTimer();

        // 出现错误返回false
        return false;
    }

    /**
     * Null while no time updates are running; startTimer and stopTimer are the only writers.
     */
    private Timer timer = null;

    public void startTimer() {
        if (timer != null) {
            timer.cancel();
        } else
            timer = new Timer();
        try {
            // Runs on the Timer's own thread every 1000 ms, starting at once. Each tick reads
            // position and duration in milliseconds and sends them in whole seconds; for example
            // 61500 ms and 185000 ms become currentTime 61 and duration 185.
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    if (null == mediaPlayer) {
                        return;
                    }
                    int currTime = 0;
                    int duration = 0;
                    try {
                        currTime = mediaPlayer.getCurrentPosition();
                        duration = mediaPlayer.getDuration();
                        JSONObject timeUpdateEventParam = new JSONObject();
                        // 毫秒转为秒
                        int currentTime = currTime == 0 ? 0 : (currTime / 1000);
                        // 秒为单位
                        int max = duration == 0 ? 0 : (duration / 1000);
                        timeUpdateEventParam.put("currentTime", currentTime);
                        timeUpdateEventParam.put("duration", max);
                        sendEvent(TIME_UPDATE_EVENT, timeUpdateEventParam);
                    } catch (Exception e) {
                        RVLogger.w(Log.getStackTraceString(e));
                    }
                }
            };
            timer.schedule(task, 0, 1000);
        } catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));
            RVLogger.e(TAG, "start timer error : " + e.getMessage());
        }
    }

    /**
     * Cancelling and clearing the field lets the next startTimer create a fresh Timer.
     */
    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // 未在播放时开始播放并跳到起始位置
        try {
            // CAN_PLAY, start and PLAY happen in that order, followed by the seek to startPosition
            // in milliseconds (0 by default), so a set start position applies to each new source.
            if (!isPlaying()) {
                sendEvent(CAN_PLAY_EVENT, new JSONObject());
                mediaPlayer.start();
                sendEvent(PLAY_EVENT, new JSONObject());
                startTimer();
                mediaPlayer.seekTo(startPosition);
            }
        } catch (Exception e) {
            // On failure the timer is stopped so that no updates are sent for a track that did not
            // start.
            RVLogger.w(Log.getStackTraceString(e));
            RVLogger.e(TAG, "onPrepared Error : " + e.getMessage());
            stopTimer();
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        sendEvent(SEEKED_EVENT, new JSONObject());
    }

    public int getBufferPercent() {
        return bufferPercent;
    }

    public int getDuration() {
        int duration = 0;
        try {
            // Milliseconds, or 0 when the player throws.
            duration = mediaPlayer.getDuration();
        } catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));
        }
        return duration;
    }

    public int getCurrentPosition() {

        int position = 0;
        try {
            position = mediaPlayer.getCurrentPosition();
        } catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));
        }
        return position;
    }

    /**
     * Never returns null: when no track is loaded, an empty AudioInfo is created and kept.
     */
    public AudioInfo getAudio() {
        if (audio == null) {
            audio = new AudioInfo();
        }
        return audio;
    }

    /**
     * After this, getAudio returns a fresh empty AudioInfo.
     */
    public void clearAudio() {
        audio = null;
    }

    /**
     * stop() clears paused and resets the player, so play() loads audio.src again and onPrepared
     * seeks to startPosition.
     */
    public void restart() {
        try {
            stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        play();
    }

    /**
     * Brings a changed option to the audio in the player: a new start position is sought to when
     * the audio is playing or paused; the metadata needs nothing.
     */
    public void apply() {
        // Only a positive start position is applied; for example 5500 ms becomes seekTo(5), which
        // seeks to 5000 ms because the division drops the remainder.
        if ((isPlaying() || isPaused()) && startPosition > 0) {
            seekTo(startPosition / 1000);
        }
    }

    public int getStartPosition() {
        return startPosition;
    }

    /**
     * Milliseconds; the value takes effect at the next onPrepared, or at once through apply().
     */
    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public boolean isPaused() {
        return paused;
    }

    public ApiContext getApiContext() {
        return apiContext;
    }
}
