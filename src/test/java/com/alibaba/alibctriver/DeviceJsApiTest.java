/*
 * Tests JSAPIs that need the device. Each test opens the app in a container activity through the
 * rule and sends a call to the worker. answerPermissions then plays the user's reply to the
 * permission request the activity raised, and await reads the call's answer. openApp sets the
 * shared container and worker, so it must run before send, and send must run before
 * answerPermissions. answered keeps the last request that was handled, so each later answer waits
 * for a new request. DeviceMediaStore is registered as the provider for the media store authority,
 * so saved images and the video list come from it.
 */
package com.alibaba.alibctriver;

import static com.alibaba.triver.testing.AppStartRule.app;
import static com.alibaba.triver.testing.AppStartRule.appInfo;
import static com.alibaba.triver.testing.AppStartRule.worker;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.ListView;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.storage.KVStorageProxy;
import com.alibaba.ariver.v8worker.V8Worker;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.utils.FileUtils;
import com.alibaba.triver.support.ui.auth.settings.AuthStatusFetcher;
import com.alibaba.triver.testing.AppStartRule;
import com.amap.api.services.poisearch.PoiSearch;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;

/** JSAPIs that use the device: they ask the user for a permission from the app's activity and answer once it is given. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJsApiTest {
    private static final String APP_ID = "3000000000000001";

    @Rule
    public AppStartRule start = new AppStartRule(APP_ID);
    /**
     * Set by openApp; permission requests and started activities are read from this activity.
     */
    private Activity container;
    private V8Worker worker;
    /**
     * Remembers the last request handled, so the next answer waits for a different one.
     */
    private ShadowActivity.PermissionsRequest answered;

    @Test
    public void locationAnswersTheDevicesFixWithTheServedPoisAfterTheUserAllows() throws Exception {
        // The rule answers PoiSearch.API requests with this body. The test later requires exactly
        // one such call, with the two pois returned as title-to-snippet pairs.
        start.answer(PoiSearch.API, "{\"ret\":[\"SUCCESS::ok\"],\"data\":{\"pois\":["
                + "{\"title\":\"West Lake\",\"snippet\":\"1 Lake Road\"},{\"title\":\"Museum\",\"snippet\":\"2 Hill Road\"}]}}");
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.25);
        fix.setLongitude(120.16);
        fix.setTime(System.currentTimeMillis());
        // The location manager is enabled with a GPS fix at 30.25, 120.16, stamped with the
        // current time, and this is the location the answer must report.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        openApp();

        String response = send("getCurrentLocation", "{\"requestType\":3}");
        // The permissions must be listed in the same order the API requests them, because
        // answerPermissions compares the arrays in order.
        answerPermissions(true, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        JSONObject location = await(response);
        // The message argument prints the whole answer if the check fails.
        assertEquals(String.valueOf(location), 30.25, location.getDoubleValue("latitude"), 1e-9);
        assertEquals(120.16, location.getDoubleValue("longitude"), 1e-9);
        assertEquals("[{\"West Lake\":\"1 Lake Road\"},{\"Museum\":\"2 Hill Road\"}]", location.getJSONArray("pois").toJSONString());
        assertEquals(1, start.getCallCount(PoiSearch.API));
    }

    @Test
    public void chooseImageFromTheCameraAsksAndARefusalGetsTheCodesError() throws Exception {
        openApp();
        String response = send("chooseImage", "{\"sourceType\":[\"camera\"]}");
        answerPermissions(false, Manifest.permission.CAMERA);
        // A refused camera permission answers error 1.
        assertEquals(1, await(response).getIntValue("error"));
    }

    @Test
    public void saveImageAndChooseVideoAnswerAfterTheUserAllows() throws Exception {
        // Registers DeviceMediaStore under the media store authority so inserts and file opens
        // reach it.
        Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
        openApp();
        File photo = new File(container.getFilesDir(), "photo.png");
        Files.copy(new File("src/main/res/mipmap-mdpi/share_normal.png").toPath(), photo.toPath());
        // filePathToApUrl turns the local path into the app's URL form for an image, which is the
        // form the JSAPI takes as filePath.
        String saved = send("saveImageToPhotosAlbum", "{\"filePath\":\"" + FileUtils.filePathToApUrl(photo.getAbsolutePath(), "image") + "\"}");
        answerPermissions(true, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals("true", await(saved).getString("success"));
        assertTrue(DeviceMediaStore.saved.length() > 0);

        String chosen = send("chooseVideo", "{\"sourceType\":[\"album\"],\"maxDuration\":60}");
        answerPermissions(true, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Idling the main looper lets the API start its picker after the permissions are granted.
        shadowOf(Looper.getMainLooper()).idle();
        Intent picker = shadowOf(container).getNextStartedActivity();
        while (picker.getComponent() == null) { // the permission dialogs
            picker = shadowOf(container).getNextStartedActivity();
        }
        ActivityController<? extends Activity> album = Robolectric.buildActivity(
                Class.forName(picker.getComponent().getClassName()).asSubclass(Activity.class), picker).setup();
        start.keep(album);
        // The album's content view lists the videos from the provider's query, and a click at
        // position 0 picks its single row.
        ListView videos = (ListView) shadowOf(album.get()).getContentView();
        videos.performItemClick(null, 0, 0);
        JSONObject video = await(chosen);
        assertEquals(String.valueOf(video), "/sdcard/DCIM/clip.mp4", FileUtils.apUrlToFilePath(video.getString("tempFilePath")));
        // The provider's row gives a duration of 12000 ms, which is answered as 12.
        assertEquals(12, video.getIntValue("duration"));
    }

    @Test
    public void saveImageOfAScopeTheAppDeclaresWaitsForTheUsersStoredGrant() throws Exception {
        Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
        String scopedId = "3000000000000009";
        start.appInfos(appInfo(scopedId, "1.0.0", APP_ID + ".zip") + ",\"permission\":{\"validDomain\":[\"http://127.0.0.1\"],"
                + "\"nativeApiScopeConfig\":{\"scope.saveImage\":{\"name\":\"album\"}}}");
        Files.copy(new File("src/main/res/mipmap-mdpi/share_normal.png").toPath(), start.file("photo.png").toPath());
        openApp(scopedId);
        String params = "{\"src\":\"" + start.getBaseUrl() + "/photo.png\"}";
        // With the scope declared and no grant stored, saveImage answers error 11.
        assertEquals(11, await(send("saveImage", params)).getIntValue("error"));

        // the user's grant, stored as the library's auth settings store it
        RVProxy.get(KVStorageProxy.class).putString(scopedId, AuthStatusFetcher.buildStorageKey(scopedId, "scope.saveImagescope"), "true");
        String saved = send("saveImage", params);
        answerPermissions(true, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals("true", await(saved).getString("success"));
        assertTrue(DeviceMediaStore.saved.length() > 0);

        // a host the app does not declare is refused when saveImageToPhotosAlbum is called directly too
        String direct = send("saveImageToPhotosAlbum", "{\"filePath\":\"" + start.getBaseUrl().replace("127.0.0.1", "localhost") + "/photo.png\"}");
        assertEquals(-1, await(direct).getIntValue("error"));
    }

    /** The device's media store: saved images go to one file, and it holds one 12 s video. */
    public static class DeviceMediaStore extends ContentProvider {
        /**
         * Static so the test can read the file the provider opened. Each openFile sets it again.
         */
        static File saved;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Each insert answers the given URI with "1" appended.
            return Uri.withAppendedPath(uri, "1");
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Every open goes to the same saved.jpg in the cache directory, in the mode the caller
            // asked for.
            saved = new File(getContext().getCacheDir(), "saved.jpg");
            return ParcelFileDescriptor.open(saved, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 1;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // addRow takes exactly one value per projection column, so the caller's projection
            // must name five columns in the order of this row. Its path and 12000 ms duration are
            // what chooseVideo answers.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {"/sdcard/DCIM/clip.mp4", 12000L, 640L, 360L, 2048L});
            return cursor;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    @Test
    public void audioStartsAtItsStartTimeAndBackgroundAudioPlaysALocalFile() throws Exception {
        openApp();
        File song = new File(container.getFilesDir(), "song.mp3");
        // The song file is 16 zero bytes. ShadowMediaPlayer is told that it lasts 10000 ms, which
        // getBackgroundAudioPlayerState reports as a duration of 10.0.
        Files.write(song.toPath(), new byte[16]);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(10000, 0));
        String url = FileUtils.filePathToApUrl(song.getAbsolutePath(), "audio");

        await(send("setForegroundAudioOption", "{\"audioPlayerID\":\"a\",\"option\":{\"src\":\"" + url + "\"}}"));
        // The options are set in two calls, src first and then startTime 3 s, and after play the
        // currentTime must read 3.0.
        await(send("setForegroundAudioOption", "{\"audioPlayerID\":\"a\",\"option\":{\"startTime\":3}}"));
        await(send("playForegroundAudio", "{\"audioPlayerID\":\"a\"}"));
        JSONObject time = await(send("getForegroundAudioOption", "{\"audioPlayerID\":\"a\",\"optionName\":\"currentTime\"}"));
        assertEquals(String.valueOf(time), 3.0, time.getDoubleValue("currentTime"), 0.01);

        await(send("playBackgroundAudio", "{\"audioDataUrl\":\"" + url + "\",\"audioName\":\"song\"}"));
        JSONObject state = await(send("getBackgroundAudioPlayerState", "{}"));
        assertEquals(String.valueOf(state), 10.0, state.getDoubleValue("duration"), 0.01);
        // startTime 3 set on background audio moves the reported currentPosition to 3.0.
        await(send("setBackgroundAudioOption", "{\"option\":{\"startTime\":3}}"));
        state = await(send("getBackgroundAudioPlayerState", "{}"));
        assertEquals(String.valueOf(state), 3.0, state.getDoubleValue("currentPosition"), 0.01);
    }

    /** The user answers the permission dialog the app's activity raised, as Android hands it back. */
    private void answerPermissions(boolean allow, String... expected) throws Exception {
        ShadowActivity.PermissionsRequest request = shadowOf(container).getLastRequestedPermission();
        // The loop polls for up to 10 s, idling the main looper and sleeping 20 ms each time,
        // until the activity holds a request other than the one answered last. Without this, a
        // second answer in the same test would reuse the first request.
        for (long end = System.currentTimeMillis() + 10000; (request == null || request == answered) && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            request = shadowOf(container).getLastRequestedPermission();
        }
        assertTrue(request != null && request != answered);
        answered = request;
        assertArrayEquals(expected, request.requestedPermissions);
        // Every permission gets the same result: all granted or all denied.
        int[] results = new int[expected.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (allow) {
            // On allow, the application shadow is also granted the permissions, so they read as
            // granted afterward and not only in the callback.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(expected);
        }
        // The result goes back to the activity with the request's own code, the way Android
        // delivers it.
        container.onRequestPermissionsResult(request.requestCode, expected, results);
    }

    private void openApp() throws Exception {
        openApp(APP_ID);
    }

    private void openApp(String appId) throws Exception {
        // The container opens from a host URL that carries the app id in _ariver_appid and the
        // page path, and the worker is taken from the app running in that activity.
        ActivityController<? extends Activity> containerController = start.open("https://m.example.com/app?_ariver_appid=" + appId + "&page=pages/index/index");
        container = containerController.get();
        worker = worker(app(containerController));
    }

    private String send(String action, String params) {
        // Uses the worker that the last openApp set, so openApp must run first.
        return AppStartRule.send(worker, action, params);
    }

    /**
     * Waits on the current worker for the answer to the id that send returned.
     */
    private JSONObject await(String callbackId) throws Exception {
        return AppStartRule.await(worker, callbackId);
    }
}
