/*
 * Plays a song through the playBackgroundAudio JSAPI, with Robolectric's ShadowMediaPlayer
 * standing in as the device player, then checks that exiting the app stops it. Playing state is
 * read each time from the shared AudioPlayerManager singleton.
 */
package com.alibaba.triver.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.ariver.app.api.App;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.testing.AppStartRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class BackGroundAudioBridgeExtensionTest {
    private static final String APP_ID = "3000000000000001";

    @Rule
    public AppStartRule start = new AppStartRule(APP_ID);

    @Test
    public void backgroundAudioStopsWhenItsAppExits() throws Exception {
        App app = AppStartRule.app(start.open("https://m.example.com/app?_ariver_appid=" + APP_ID + "&page=pages/index/index"));
        // The song's URL sits under the rule's base URL. The same string is registered with the
        // shadow player, so that player can resolve it.
        String song = start.getBaseUrl() + "/song.mp3";
        // the device's player knows the song: one minute, ready at once
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(60000, 0));
        JSONObject play = new JSONObject();
        play.put("audioDataUrl", song);
        play.put("audioName", "song");
        // The JSAPI answers success as soon as the request is taken, before the player has
        // started.
        assertEquals(Boolean.TRUE, AppStartRule.call(app.getActivePage(), "playBackgroundAudio", play).get("success"));
        // Playback starts asynchronously. The loop idles at most 100 times and stops early once
        // the manager reports playing.
        for (int i = 0; i < 100 && !AudioPlayerManager.getInstance().isPlaying(); i++) {
            AppStartRule.idle();
        }
        assertTrue(AudioPlayerManager.getInstance().isPlaying());
        // the same song asked for again keeps playing
        assertEquals(Boolean.TRUE, AppStartRule.call(app.getActivePage(), "playBackgroundAudio", play).get("success"));
        // Idling after the repeat call gives any restart or stop a chance to run before the state
        // is read.
        AppStartRule.idle();
        assertTrue(AudioPlayerManager.getInstance().isPlaying());

        // exitApp goes through the active page. Idling lets the exit and its teardown finish
        // before isExited and the player are checked.
        AppStartRule.call(app.getActivePage(), "exitApp", new JSONObject());
        AppStartRule.idle();
        assertTrue(app.isExited());
        assertFalse(AudioPlayerManager.getInstance().isPlaying());
    }
}
