/*
 * Builds the standard control layer on top of TBMiniAppVideo: a centre play button, a bottom bar
 * with play, seek, mute and full-screen buttons, and a thin progress line. Button clicks go
 * through togglePlay to the shared PlayerController, which calls back the onState* overrides. Each
 * override redraws the controls and forwards the change to the bound TriverEmbedVideoView, which
 * is held weakly. The progress timer feeds onProgress, which moves both bars and sends
 * onTimeUpdate while playing. A static list of weak references lets the object-fit setting and
 * releaseAllVideos reach every live instance.
 */
package com.alibaba.triver.embed.video.fullscreenvideo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.embed.video.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The embedded player with its controls (centre play button, bottom bar with play, seek, mute
 * and full-screen buttons, a thin progress line) that reports its state, progress and errors to
 * the mini-app through the embed view it is bound to.
 */
public class MyTBMiniAppVideoStd extends TBMiniAppVideo {
    /** 0 contain, 1 fill, 2 cover (the mini-app's object-fit). */
    private static int videoImageDisplayType = 0;
    /**
     * Each instance registers here in its constructor. The entries are weak references, so the
     * list does not keep players alive, and entries whose player is gone are skipped. Access is
     * synchronized on the list itself.
     */
    private static final List<WeakReference<MyTBMiniAppVideoStd>> ALL = new ArrayList<WeakReference<MyTBMiniAppVideoStd>>();

    /** "1": the controls show, "0": they stay hidden. */
    public String controllerStatus = "0";

    private final TextView centerPlay;
    private final LinearLayout bottomBar;
    private final TextView bottomPlay;
    private final SeekBar seekBar;
    private final TextView muteButton;
    private final TextView fullScreenButton;
    private final ProgressBar thinProgress;
    /**
     * Held weakly, so the player does not keep the embed view alive. Every callback checks for
     * null before using it.
     */
    private WeakReference<TriverEmbedVideoView> embedViewRef;

    public MyTBMiniAppVideoStd(Context context) {
        super(context);
        centerPlay = new TextView(context);
        centerPlay.setText("\u25B6");
        centerPlay.setTextSize(36);
        centerPlay.setTextColor(Color.WHITE);
        addView(centerPlay, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        bottomBar = new LinearLayout(context);
        bottomBar.setGravity(Gravity.CENTER_VERTICAL);
        bottomBar.setBackgroundColor(0x66000000);
        bottomPlay = button(context, "\u25B6");
        seekBar = new SeekBar(context);
        muteButton = button(context, "\uD83D\uDD07");
        fullScreenButton = button(context, "\u26F6");
        bottomBar.addView(bottomPlay);
        bottomBar.addView(seekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        bottomBar.addView(muteButton);
        bottomBar.addView(fullScreenButton);
        addView(bottomBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        // Uses the same 0 to 1000 scale as the seek bar, so onProgress can set both from one
        // value.
        thinProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        thinProgress.setMax(1000);
        thinProgress.setVisibility(INVISIBLE);
        // Four pixels high along the bottom. It stays hidden until setThinProgressBarVisibility
        // shows it.
        addView(thinProgress, new LayoutParams(LayoutParams.MATCH_PARENT, 4, Gravity.BOTTOM));

        // One listener serves both play buttons, so they always act alike.
        OnClickListener toggle = new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlay();
            }
        };
        centerPlay.setOnClickListener(toggle);
        bottomPlay.setOnClickListener(toggle);
        muteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the inherited flag. setMuted also changes the volume if this video
                // currently owns the player.
                setMuted(!muted);
            }
        });
        fullScreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                enterFullScreen();
            }
        });
        // A per-mille scale: 500 means halfway through the video.
        seekBar.setMax(1000);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                // Stops the timer so its updates do not move the thumb under the finger.
                onSeekStarted();
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // Converts per-mille to milliseconds: with a 120000 ms video and the thumb at 250,
                // the target is 30000. The duration is 0 until the player is prepared, so a drag
                // before then targets 0.
                long target = PlayerController.getDuration() * bar.getProgress() / 1000;
                PlayerController.seekTo(target);
                // Whole seconds: 30000 ms gives 30. setSeekPosition stores 30000 as pendingSeekMs
                // and restarts the timer if the video is playing.
                setSeekPosition((int) (target / 1000));
            }
        });
        // The bar starts hidden. updatePlayingUi shows it when controllerStatus is "1".
        bottomBar.setVisibility(INVISIBLE);
        synchronized (ALL) {
            ALL.add(new WeakReference<MyTBMiniAppVideoStd>(this));
        }
    }

    private static TextView button(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setPadding(16, 8, 16, 8);
        return view;
    }

    /**
     * A static setting, so it applies to all registered players now. applyDisplayType also reads
     * it again on every UI update.
     */
    public static void setVideoImageDisplayType(int type) {
        videoImageDisplayType = type;
        synchronized (ALL) {
            for (WeakReference<MyTBMiniAppVideoStd> ref : ALL) {
                MyTBMiniAppVideoStd video = ref.get();
                if (video != null) {
                    video.applyDisplayType();
                }
            }
        }
    }

    private void applyDisplayType() {
        // 1 gives FIT_XY, 2 gives CENTER_CROP, and any other value gives FIT_CENTER, so 5 behaves
        // like 0.
        posterImageView.setScaleType(videoImageDisplayType == 1 ? ImageView.ScaleType.FIT_XY
                : videoImageDisplayType == 2 ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
    }

    /** Stops every embedded video and lets go of the shared player. */
    public static void releaseAllVideos() {
        synchronized (ALL) {
            for (WeakReference<MyTBMiniAppVideoStd> ref : ALL) {
                MyTBMiniAppVideoStd video = ref.get();
                if (video != null) {
                    // Each player's timer stops and its state returns to normal, but its buttons
                    // are not redrawn here.
                    video.cancelProgressTimer();
                    video.currentState = CURRENT_STATE_NORMAL;
                }
            }
            // After clearing, existing instances are no longer reached by
            // setVideoImageDisplayType. Only instances built afterwards register again.
            ALL.clear();
        }
        // Releases the shared MediaPlayer. The next play creates a new one through prepare.
        PlayerController.releaseAll();
    }

    public void bindEmbedView(BridgeCallback callback, TriverEmbedVideoView embedView) {
        // Only the embed view is kept, and weakly. Binding again replaces the earlier view.
        this.embedViewRef = new WeakReference<TriverEmbedVideoView>(embedView);
    }

    private TriverEmbedVideoView embedView() {
        return embedViewRef == null ? null : embedViewRef.get();
    }

    public void setControlsVisibility(int visibility) {
        // Sets the bar directly. The next updatePlayingUi overrides this from controllerStatus.
        bottomBar.setVisibility(visibility);
    }

    public void setMuteButtonVisibility(int visibility) {
        muteButton.setVisibility(visibility);
    }

    public void setCenterPlayButtonVisibility(int visibility) {
        centerPlay.setVisibility(visibility);
    }

    public void setFullScreenButtonVisibility(int visibility) {
        fullScreenButton.setVisibility(visibility);
    }

    public void setBottomPlayVisibility(int visibility) {
        bottomPlay.setVisibility(visibility);
    }

    public void setThinProgressBarVisibility(int visibility) {
        thinProgress.setVisibility(visibility);
    }

    /**
     * Chooses by state. Playing pauses and stops the timer; paused resumes and restarts the timer.
     * Any other state (normal, preparing, completed or error) starts the video again through the
     * shared player.
     */
    private void togglePlay() {
        if (currentState == CURRENT_STATE_PLAYING) {
            cancelProgressTimer();
            PlayerController.pause();
        } else if (currentState == CURRENT_STATE_PAUSE) {
            PlayerController.resume();
            startProgressTimer();
        } else {
            startVideo();
            startProgressTimer();
        }
        // Redraws at once from currentState. The player's callbacks have already set PREPARING or
        // PAUSE synchronously, so the symbol matches.
        updatePlayingUi();
    }

    /** Asks before playing over a mobile network; continuing allows it for the whole process. */
    public void showMobileNetworkHint() {
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.triver_video_tips_not_wifi)
                .setPositiveButton(R.string.triver_video_tips_not_wifi_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        allowMobileNetwork = true;
                        // Starts the same way togglePlay does from a stopped state, with the timer
                        // polling progress.
                        startVideo();
                        startProgressTimer();
                    }
                })
                .setNegativeButton(R.string.triver_video_tips_not_wifi_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only closes the dialog; nothing starts.
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    /** Shows play or pause on the buttons and the controls as controllerStatus says. */
    public void updatePlayingUi() {
        // Preparing counts as playing, so the pause symbol appears as soon as a start is
        // requested.
        boolean playing = currentState == CURRENT_STATE_PLAYING || currentState == CURRENT_STATE_PREPARING;
        String label = playing ? "\u275A\u275A" : "\u25B6";
        centerPlay.setText(label);
        bottomPlay.setText(label);
        // Any value other than "1", including null, hides the bar.
        bottomBar.setVisibility("1".equals(controllerStatus) ? VISIBLE : INVISIBLE);
        // Reapplies the static object-fit on every redraw, which also reaches instances that
        // releaseAllVideos dropped from ALL.
        applyDisplayType();
    }

    public void stopPlayback() {
        cancelProgressTimer();
        // The player is stopped only if this instance is its current video. The state is reset
        // either way.
        PlayerController.stop(this);
        currentState = CURRENT_STATE_NORMAL;
        updatePlayingUi();
    }

    @Override
    void onStatePlaying() {
        // Each override calls super first, so currentState is already updated when updatePlayingUi
        // reads it.
        super.onStatePlaying();
        updatePlayingUi();
        TriverEmbedVideoView embedView = embedView();
        if (embedView != null) {
            embedView.sendStateChange(TriverEmbedVideoView.STATE_PLAYING);
        }
    }

    @Override
    void onStatePause() {
        super.onStatePause();
        updatePlayingUi();
        TriverEmbedVideoView embedView = embedView();
        if (embedView != null) {
            embedView.sendStateChange(TriverEmbedVideoView.STATE_PAUSED);
        }
    }

    @Override
    void onStateAutoComplete() {
        super.onStateAutoComplete();
        updatePlayingUi();
        TriverEmbedVideoView embedView = embedView();
        if (embedView != null) {
            // The end is reported through onPlayEnded rather than a state change. PlayerController
            // only calls this for non-looping videos.
            embedView.onPlayEnded();
        }
    }

    @Override
    void onStateError(String message) {
        super.onStateError(message);
        updatePlayingUi();
        TriverEmbedVideoView embedView = embedView();
        if (embedView != null) {
            // The message comes from the player's error callback in the form "what=<what>,
            // extra=<extra>", or from an exception while setting up.
            embedView.sendError(message);
        }
    }

    @Override
    protected void onProgress(long positionMs, long durationMs) {
        // Position as per-mille of the duration: 30000 of 120000 ms gives 250. A duration of 0
        // (not prepared) gives 0 instead of dividing by zero.
        int progress = durationMs > 0 ? (int) (positionMs * 1000 / durationMs) : 0;
        seekBar.setProgress(progress);
        thinProgress.setProgress(progress);
        TriverEmbedVideoView embedView = embedView();
        // The bars update in every state, but the mini-app hears onTimeUpdate only while playing.
        if (embedView != null && currentState == CURRENT_STATE_PLAYING) {
            JSONObject data = new JSONObject();
            // Converted to seconds as decimals: 30500 ms becomes 30.5.
            data.put("currentTime", positionMs / 1000.0);
            data.put("duration", durationMs / 1000.0);
            embedView.sendEvent("onTimeUpdate", data, null);
        }
    }
}
