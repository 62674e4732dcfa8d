/*
 * Playback operations the audio manager implements, from loading a track to releasing it.
 */
package com.alibaba.triver.audio;

public interface PlayerControl {

    void load(AudioInfo audio);

    void play();

    boolean isPlaying();

    void pause();

    void stop();

    void seekTo(int position);

    void reset();

    void release();
}
