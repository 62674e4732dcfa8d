/*
 * Exposes audio recording to mini-app pages through bridge calls. startAudioRecord checks or
 * requests permissions, builds a MediaRecorder that writes AAC into an MPEG-4 file in the cache
 * directory, starts it, and schedules two timers: one samples amplitude and the other stops
 * recording after maxDuration. A stop can come from stopAudioRecord, from the stop timer or from
 * the recorder's info listener, and every path runs through the synchronized stopRecording.
 * stopRecording releases the recorder, replies with the file's ap URL and sends recordStop. A
 * non-null mediaRecorder marks a session that is set up; the volatile recording flag marks one
 * that has started.
 */
package com.alibaba.triver.audio;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.PermissionChecker;
import android.util.Log;

import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeResponse;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingApiContext;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingCallback;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingRequest;
import com.alibaba.ariver.engine.api.bridge.model.ApiContext;
import com.alibaba.ariver.kernel.api.annotation.ActionFilter;
import com.alibaba.ariver.kernel.api.annotation.AutoCallback;
import com.alibaba.ariver.kernel.api.annotation.ThreadType;
import com.alibaba.ariver.kernel.api.extension.bridge.BridgeExtension;
import com.alibaba.ariver.kernel.api.security.Permission;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.embed.video.R;
import com.alibaba.triver.embed.video.utils.CachePathUtils;
import com.alibaba.triver.kit.api.utils.FileUtils;
import com.alibaba.triver.kit.api.utils.InternationalUtil;
import com.alibaba.triver.kit.api.utils.TriverToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Bridge extension holding a single recorder session per instance, so a second start is refused
 * while the first is still recording.
 */
public class AudioRecorderBridgeExtension implements BridgeExtension {

    private static final String TEXT_TYPE = "text";
    private static final String FORMAT_MP3 = "mp3";
    private static final String FORMAT_AAC  = "aac";
    private static final String FORMAT_SILK = "silk";


    /**
     * The audio source for recording
     */
    private static final String SOURCE_AUTO               = "auto";
    private static final String SOURCE_MIC                = "mic";
    private static final String SOURCE_CAMCORDER          = "camcorder";
    private static final String SOURCE_VOICE_RECOGNITION  = "voice_recognition";
    private static final String SOURCE_VOICE_COMMUNICATION= "voice_communication";

    /**
     * Events sent to the page
     */
    private static final String EVENT_RECORD_START   = "recordStart";
    private static final String EVENT_RECORD_STOP    = "recordStop";
    private static final String EVENT_RECORD_ERROR   = "recordError";
    private static final String EVENT_RECORD_PAUSE   = "recordPause";
    private static final String EVENT_RECORD_FRAME   = "recordFrameRecorded";
    private static final String EVENT_RECORD_RESUME  = "recordResume";
    private static final String EVENT_ERROR          = "error";

    /**
     * Parameter keys
     */
    private static final String KEY_AP_FILE_PATH = "apFilePath";
    private static final String KEY_IDENTIFIER   = "identifier";
    private static final String KEY_DURATION     = "duration";
    private static final String KEY_ERROR_MESSAGE= "errorMessage";

    /**
     * status code
     */
    private static final int  RESULT_OK = 0;
    private static final int  RESULT_FAILED = -1;
    private static final int  RESULT_CANCELLED = -2;


    /**
     * Sent with the permission request and compared in PerReceiver to pick out the matching result
     * broadcast.
     */
    public static final int REQUEST_AUDIO_RECORD_PERMISSION_CODE   = 0x6F;

    /**
     * In milliseconds; the page's "duration" parameter overwrites it and it persists into later
     * recordings of this instance.
     */
    private int        maxDuration = 10 * 1000;
    private int        channelCount = 1;
    private int        sampleRate = 8000;
    private int        outputFormat = MediaRecorder.OutputFormat.MPEG_4;
    private int        bitRate = 48000;
    private String     audioEncoding = "acc";
    /**
     * Set to true when the request merely contains a "frameSize" key, whatever its value; nothing
     * here sets it back to false.
     */
    private boolean    frameSizeEnabled;    // default false

    /**
     * Written on the UI thread and read by AmplitudeTask on its Timer thread, so volatile keeps
     * the value visible across threads.
     */
    private volatile boolean     recording;

    private MediaRecorder        mediaRecorder;
    private String               outputFilePath;

    private Timer                stopTimer;

    /**
     * Only creates and configures the recorder; the caller must call prepare() and then start().
     * MediaRecorder requires the source to be set before the output format, and the format before
     * the encoder and output file.
     */
    private void startRecording(final ApiContext apiContext, final BridgeCallback callback) {
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        mediaRecorder.setOutputFormat(outputFormat);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        outputFilePath = createOutputPath(apiContext);
        mediaRecorder.setOutputFile(outputFilePath);

        // The recorder's own limit falls back to 10000 ms when maxDuration is 1000 or less; for
        // example, a duration of 500 gives setMaxDuration(10000), while the stop timer still fires
        // after 500 ms.
        int duration = maxDuration > 1000 ? maxDuration : (10*1000);
        mediaRecorder.setMaxDuration(duration);

        mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder mr, int what, int extra) {

                // On info code 800 or 801 the recording is stopped through stopRecording; any
                // other code is only logged.
                if (what == 800) {
                    stopRecording(apiContext, callback);
                    RVLogger.e(EVENT_RECORD_STOP,"Yes");
                }else if (what == 801) {
                    stopRecording(apiContext, callback);
                    RVLogger.e(EVENT_RECORD_STOP,"Yes1");
                }else {
                    JSONObject errorObj = new JSONObject();
                    errorObj.put(KEY_ERROR_MESSAGE, what);
                    RVLogger.e(EVENT_RECORD_STOP, errorObj.toJSONString());
                }

            }
        });

    }

    /**
     * Synchronized because the stop timer thread, the recorder listener and the UI bridge call can
     * all arrive here. The first caller releases and nulls mediaRecorder, so later callers skip
     * the whole block. The callback is the one from startAudioRecord when a timer or the listener
     * stops the recording, and the one from stopAudioRecord on an explicit stop.
     */
    private synchronized void stopRecording(ApiContext apiContext, BridgeCallback callback) {
        if (mediaRecorder != null) {
            try {
                // stop() throws IllegalStateException when the recorder never started properly,
                // or RuntimeException when no audio was captured; the exception is logged and the
                // recorder is still released below.
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                RVLogger.w(Log.getStackTraceString(e));
            }
            // Cleared before release so AmplitudeTask stops reading the recorder on its next tick.
            recording = false;
            releaseRecorder();

            JSONObject dataJson = new JSONObject();
            //encode file path
            String apUrl = FileUtils.filePathToApUrl(outputFilePath,"audio");
            dataJson.put("tempFilePath", apUrl);


            callback.sendBridgeResponse(new BridgeResponse(dataJson));


            //Send recordStop event
            JSONObject dataObj = new JSONObject();
            dataObj.put("data", dataJson);
            apiContext.sendEvent(EVENT_RECORD_STOP, dataObj, null);

            // Cancelling a Timer from inside one of its own tasks is allowed, so this also works
            // when RecordStopTask is the caller.
            if (stopTimer != null) {
                stopTimer.cancel();
            }
            if (amplitudeTimer != null) {
                amplitudeTimer.cancel();
                amplitudeTimer = null;
            }
        }
    }

    /**
     * One-shot task scheduled on stopTimer to end the recording after maxDuration milliseconds.
     */
    private class RecordStopTask extends TimerTask {
        private ApiContext apiContext;
        private BridgeCallback callback;

        public RecordStopTask(ApiContext apiContext, BridgeCallback callback) {
            this.apiContext = apiContext;
            this.callback = callback;
        }

        @Override
        public void run() {
            stopRecording(apiContext, callback);
        }
    }


    /**
     * Reference level for the dB figure: an amplitude of 1000 gives 20 × log10(1000 / 1) = 60 dB.
     */
    private static int referenceAmplitude = 1;
    private Timer amplitudeTimer = null;


    /**
     * Runs on amplitudeTimer's background thread about every 33 ms and sends recordFrameRecorded
     * events only while frameSizeEnabled and recording are both true.
     */
    private class AmplitudeTask extends TimerTask {
        private ApiContext apiContext;
        private BridgeCallback callback;

        public AmplitudeTask(ApiContext apiContext, BridgeCallback callback) {
            this.apiContext = apiContext;
            this.callback = callback;
        }


        @Override
        public void run() {

            try {
                if (!frameSizeEnabled) {
                    return;
                }
                if (!recording) {
                    return;
                }

                if (mediaRecorder == null || apiContext == null) {
                    return;
                }

                // getMaxAmplitude returns the peak since its previous call, so each tick reports
                // the loudest sample of the last interval.
                int amplitudeNow = mediaRecorder.getMaxAmplitude();
                double db = 0;
                // An amplitude of 0 sends no event. An amplitude of exactly 1 sends 0 dB, because
                // the logarithm is only taken above 1.
                if (amplitudeNow != 0) {
                    if (amplitudeNow > 1)
                        db =  20 * Math.log10((double) amplitudeNow / referenceAmplitude);


                    JSONObject dataJson = new JSONObject();
                    dataJson.put("db", db);



                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("data", dataJson);
                    apiContext.sendEvent(EVENT_RECORD_FRAME, jsonObject, null);

                }


            } catch (Exception e) {
                RVLogger.w(Log.getStackTraceString(e));

                // Any failure, for example a recorder released between the null check and the
                // read, stops further sampling by cancelling this timer.
                if (null != amplitudeTimer) {
                    amplitudeTimer.cancel();
                    amplitudeTimer = null;
                }
            }
        }
    }



    /**
     * Prefers the path from CachePathUtils and falls back to the app's internal cache directory;
     * the name is the current time in milliseconds plus ".m4a".
     */
    private String createOutputPath(ApiContext apiContext) {
        String cacheDir = CachePathUtils.getCachePath(apiContext.getAppContext());
        if (cacheDir == null) {
            cacheDir = apiContext.getAppContext().getCacheDir().getAbsolutePath();
        }

        String outputFilepath = cacheDir + File.separator + System.currentTimeMillis() + ".m4a";
        return outputFilepath;
    }


    /**
     * Returns SUCCESS at once; the actual result reaches the page later through the callback,
     * possibly after a permission dialog.
     */
    @ThreadType(ExecutorType.UI)
    @ActionFilter
    public BridgeResponse startAudioRecord(@BindingApiContext final ApiContext apiContext, @BindingRequest final JSONObject params, @BindingCallback final BridgeCallback callback) {
        RVLogger.d("AudioRecord","startAudioRecord, apiContext="+apiContext+", params="+params+", bridgeCallback="+callback);
        // A second start while recording sends recordError with no data and returns an error
        // instead of replacing the session.
        if (recording) {
            //Already recording, return error
            apiContext.sendEvent(EVENT_RECORD_ERROR, null, null);
            return BridgeResponse.Error.UNKNOWN_ERROR;
        }

        requestPermissions(apiContext.getActivity(), new PermissionCallback() {
            @Override
            public void onPermissionsGranted() {
                // Parameters are read only once permission is granted, so a denied request leaves
                // the previous maxDuration and frameSizeEnabled unchanged.
                if (null != params && params.size() !=0) {
                    String key = KEY_DURATION;
                    if (params.containsKey(key)) {
                        maxDuration = params.getInteger(key);
                    }


                    key = "frameSize";
                    if (params.containsKey(key)) {
                        frameSizeEnabled = true;
                    }

                }

                // If a recorder already exists but is not recording, nothing is started and the
                // callback gets no reply from this branch.
                if (mediaRecorder == null) {
                    startRecording(apiContext, callback);
                    try {
                        mediaRecorder.prepare();
                        mediaRecorder.start();

                        // Cancels a timer left over from an earlier session before a new one
                        // replaces it.
                        if (null != amplitudeTimer) {
                            amplitudeTimer.cancel();
                            amplitudeTimer = null;
                        }
                        amplitudeTimer = new Timer();
                        // The first sample is taken after 100 ms, then one every 33 ms, roughly 30
                        // per second.
                        amplitudeTimer.schedule(new AmplitudeTask(apiContext, callback), 100, 33);

                        apiContext.sendEvent(EVENT_RECORD_START, null, null);

                        // Set only after start() has succeeded and the start event has gone out,
                        // so a failed prepare never leaves the flag true.
                        recording = true;

                        JSONObject dataJson = new JSONObject();
                        dataJson.put("success", true);
                        // This callback later receives the tempFilePath response too when the stop
                        // timer or the info listener ends the recording.
                        callback.sendJSONResponse(dataJson);

                        stopTimer = new Timer();
                        // Uses the raw maxDuration, not the value clamped above, so a short
                        // duration ends the recording early through this timer.
                        stopTimer.schedule(new RecordStopTask(apiContext, callback), maxDuration);
                    } catch (IOException ioex) {
                        RVLogger.w(Log.getStackTraceString(ioex));
                        releaseRecorder();
                        callback.sendBridgeResponse(BridgeResponse.Error.UNKNOWN_ERROR);
                    }
                }
            }

            @Override
            public void onPermissionDenied(String deniedPermission) {
                // A denial only shows a toast; no response is sent through the callback.
                TriverToastUtils.showLongToast(apiContext.getActivity(), InternationalUtil.getString(apiContext.getActivity(),R.string.triver_video_permissions_denied_msg));
            }
        }, "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO");

        return BridgeResponse.SUCCESS;
    }


    @ThreadType(ExecutorType.UI)
    @ActionFilter
    @AutoCallback
    public void stopAudioRecord(@BindingApiContext ApiContext apiContext, @BindingCallback BridgeCallback bridgeCallback) {
        RVLogger.d("AudioRecord","stopAudioRecord, apiContext="+apiContext+", bridgeCallback="+bridgeCallback);
        if (mediaRecorder != null) {
            stopRecording(apiContext, bridgeCallback);
        } else {
            RVLogger.e("AudioRecord","stopAudioRecord called when RecordService NULL!");
        }

    }


    /**
     * Always returns an error; resuming is not supported on this platform.
     */
    @ThreadType(ExecutorType.UI)
    @ActionFilter
    @AutoCallback
    public BridgeResponse resumeAudioRecord(@BindingApiContext ApiContext apiContext, @BindingCallback BridgeCallback codeCallback) {
        RVLogger.d("AudioRecord","cancelRecord, apiContext="+apiContext+", bridgeCallback="+codeCallback);


        RVLogger.e("AudioRecord","Android platform do not support Pause and Resume Record operation ");
        return BridgeResponse.Error.UNKNOWN_ERROR;

    }


    /**
     * Always returns an error; pausing is not supported on this platform.
     */
    @ThreadType(ExecutorType.UI)
    @ActionFilter
    @AutoCallback
    public BridgeResponse pauseAudioRecord(@BindingApiContext ApiContext apiContext, @BindingCallback BridgeCallback bridgeCallback) {
        RVLogger.d("AudioRecord","pauseRecord, apiContext="+apiContext+", bridgeCallback="+bridgeCallback);
        RVLogger.e("AudioRecord","Android platform do not support Pause and Resume Record operation ");
        return BridgeResponse.Error.UNKNOWN_ERROR;


    }

    /**
     * Nulling the field is what lets stopRecording, stopAudioRecord and startAudioRecord tell that
     * no session exists.
     */
    private void releaseRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    /**
     * On Android M and later, always checks the same three permissions, whatever is passed in. If
     * all are granted the callback runs at once; otherwise a dialog is requested and the result
     * arrives as a local broadcast to PerReceiver. Below M the permissions count as granted. Any
     * Throwable is logged and the callback is then never invoked.
     */
    private void requestPermissions(final Activity activity, final PermissionCallback permissionCallback, final String...permissions) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                if (PermissionChecker.checkSelfPermission(activity, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED &&
                        PermissionChecker.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED &&
                        PermissionChecker.checkSelfPermission(activity, "android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED) {
                    permissionCallback.onPermissionsGranted();
                } else {
                    ActivityCompat.requestPermissions(activity, permissions, REQUEST_AUDIO_RECORD_PERMISSION_CODE);
                    LocalBroadcastManager.getInstance(activity).registerReceiver(new PerReceiver(permissionCallback),
                            new IntentFilter("actionRequestPermissionsResult"));
                }
            } else {
                if (permissionCallback != null) {
                    permissionCallback.onPermissionsGranted();
                }
            }
        } catch (Throwable e) {
            RVLogger.e("Bridge", Log.getStackTraceString(e));
        }
    }

    private interface PermissionCallback {

        void onPermissionsGranted();


        void onPermissionDenied(String deniedPermission);
    }


    /**
     * Static nested class, so it holds only the permission callback and not the extension itself.
     */
    private static class PerReceiver extends BroadcastReceiver {
        PermissionCallback callback;

        PerReceiver(PermissionCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A broadcast with another request code triggers no callback but still unregisters
                // this receiver below.
                int requestCode = intent.getIntExtra("requestCode", 0);
                if (requestCode == REQUEST_AUDIO_RECORD_PERMISSION_CODE) {
                    int[] grantResults = intent.getIntArrayExtra("grantResults");
                    String[] stringArrayExtra = intent.getStringArrayExtra("permissions");
                    boolean flag = true;
                    for (int index = 0; grantResults != null && index < grantResults.length; index++) {
                        // A non-zero result is anything other than PERMISSION_GRANTED. The first
                        // such result reports its permission name as denied; a null result array
                        // counts as granted.
                        if (grantResults[index] != 0) {
                            callback.onPermissionDenied(stringArrayExtra[index]);
                            flag = false;
                            break;
                        }
                    }

                    if (flag) {
                        callback.onPermissionsGranted();
                    }
                }

                // Unregisters after the first broadcast it receives, so each permission request
                // gets at most one answer.
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);

            } catch (Throwable e) {
                RVLogger.e("Bridge", Log.getStackTraceString(e));
            }
        }

    }

    @Override
    public Permission permit() {
        return null;
    }

    @Override
    public void onInitialized() {

    }

    /**
     * Releases any recorder still held when the extension is torn down.
     */
    @Override
    public void onFinalized() {
        releaseRecorder();
    }
}
