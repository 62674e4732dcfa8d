/*
 * Shows a camera preview on a SurfaceView and records one video clip with MediaRecorder. Creating
 * the surface opens the camera and starts the preview. The first tap on the control button reopens
 * the camera, unlocks it for the recorder and starts writing to outputPath. A second tap, or the
 * recorder reaching the limit from the "maxDuration" extra, stops recording, locks and releases
 * the camera, broadcasts the clip's metadata with the sequence id and finishes the activity.
 * recordState is the shared switch between idle and recording, and updateRecordingUi reads it
 * before callers change it, so that call must come first.
 */
package com.alibaba.triver.embed.video.video;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;

import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.triver.embed.video.R;
import com.alibaba.triver.embed.video.utils.VideoPathUtils;
import com.alibaba.triver.kit.api.utils.TriverToastUtils;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

@SuppressWarnings("deprecation")
public class RecordVideoActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "RecordVideoActivity";
    private int surfaceWidth;
    private int surfaceHeight;
    private Camera camera;

    private long recordBase = 0;

    private Chronometer timer;
    /**
     * Starts empty and takes outputPath on the first completed recording; later stops leave it
     * unchanged.
     */
    private String resultPath = "";
    private String outputPath;

    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private MediaRecorder mediaRecorder;
    private ImageView controlButton;
    private ImageView closeButton;
    /**
     * Read from the "maxDuration" intent extra, defaulting to 0; prepareRecorder sets a recorder
     * limit only when this is above 0.
     */
    private int maxDurationSeconds;
    private String videoSeqId;
    private File cacheDir;

    private Executor executor = Executors.newFixedThreadPool(1);

    // 初始状态
    public static final int STATE_IDLE          = 0;
    // 录制中
    public static final int STATE_RECORDING     = 1;
    // 录制完成
    public static final int STATE_DONE          = 2;

    /**
     * Starts at STATE_IDLE because an int field defaults to 0; onClick, the error listener,
     * surface destruction and the max-duration listener switch it between idle and recording.
     */
    private int recordState;

    static final int STATE_ACTIVE = 1;
    private static final int BUFFER_SIZE = 32;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Android requires window features to be requested before setContentView; requesting them
        // later throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.triver_activity_video);
        maxDurationSeconds = this.getIntent().getIntExtra("maxDuration", 0);
        videoSeqId =this.getIntent().getStringExtra("VIDEO_SEQ_ID");
        initViews();
    }

    private void initViews() {
        surfaceView = (SurfaceView) findViewById(R.id.trv_record_surfaceView);
        controlButton = (ImageView) findViewById(R.id.trv_record_control);
        timer = (Chronometer) findViewById(R.id.trv_record_time);
        controlButton.setOnClickListener(this);

        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        surfaceWidth = surfaceView.getWidth();
        surfaceHeight = surfaceView.getHeight();
        surfaceHolder.setFixedSize(surfaceWidth,surfaceHeight);
        surfaceHolder.setKeepScreenOn(true);
        // Because the camera opens in surfaceCreated, the preview cannot start before the holder
        // has a surface to draw into.
        surfaceHolder.addCallback(surfaceCallback);

        closeButton = (ImageView) findViewById(R.id.trv_tiv_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            startCamera();
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format,
                                   int width, int height) {
            if(RecordVideoActivity.this.surfaceHolder.getSurface() == null){
                return;
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            // A recorder still alive when the surface goes away is released first, then the camera
            // is locked back to this process so releaseCamera can stop and free it.
            if (mediaRecorder != null) {
                mediaRecorder.setOnErrorListener(null);
                mediaRecorder.reset();
                mediaRecorder.release();
                mediaRecorder = null;
                if (camera != null) {
                    camera.lock();
                }
            }
            // updateRecordingUi runs while the state is still RECORDING, so it takes its stop
            // branch: the timer halts and the start icon returns.
            if (recordState == STATE_RECORDING) {
                updateRecordingUi();
                recordState = STATE_IDLE;
            }
            releaseCamera();
        }
    };

    /**
     * Releasing any open camera first means a repeat call, such as the one in startRecording, does
     * not try to open a camera this activity still holds.
     */
    private void startCamera(){
        if(camera != null){
            releaseCamera();
        }
        camera = Camera.open();

        // Camera.open() returns null when the device has no back-facing camera; in that case a
        // toast is shown and no preview starts.
        if (camera == null) {
            TriverToastUtils.showToast(this, getString(R.string.triver_video_not_exist));
            return;
        }

        // Preview setup failures are only logged, so the camera stays open without a preview.
        try {
            camera.setPreviewDisplay(surfaceHolder);
            configureCameraParameters();
            camera.startPreview();
        } catch (Exception e) {
            RVLogger.d(TAG, "Error starting camera preview: " + e.getMessage());
            RVLogger.w(Log.getStackTraceString(e));
        }
    }

    @SuppressWarnings("deprecation")
    private void configureCameraParameters() {
        Camera.Parameters params = camera.getParameters();
        // In portrait the preview is rotated 90 degrees to appear upright; in landscape it is left
        // unrotated.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) { // portrait
            params.set("orientation", "portrait");
            camera.setDisplayOrientation(90);
        } else {// Landscape
            params.set("orientation", "landscape");
            camera.setDisplayOrientation(0);
        }
        // Allow Auto-Focus
        if (params.getSupportedFocusModes() != null
                && params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
        params.setRecordingHint(true);
        // Allow Video Stabilization
        if (params.isVideoStabilizationSupported()) {
            params.setVideoStabilization(true);
        }
        camera.setParameters(params);
    }

    private void releaseCamera() {
        if (camera != null) {
            // Setting the field to null afterwards is what lets the other methods tell that no
            // camera is open.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Returns false when no camera could be opened or when prepare or start throws; on success the
     * recorder owns the unlocked camera until it is stopped.
     */
    public boolean startRecording() {
        startCamera();
        if (camera == null) {
            return false;
        }
        // 解锁相机，方便MediaRecorder使用相机进行录制工作
        camera.unlock();
        prepareRecorder();
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));
            return false;
        }
        return true;
    }

    /**
     * Requires a live mediaRecorder. The error listener is removed first so teardown does not
     * reach the error handler, stop finalizes the file, and reset and release free the recorder.
     */
    public void stopRecording() {
        mediaRecorder.setOnErrorListener(null);
        mediaRecorder.setPreviewDisplay(null);
        mediaRecorder.stop();
        mediaRecorder.reset();
        mediaRecorder.release();
        mediaRecorder = null;
    }

    public void onRecordComplete() {

    }

    /**
     * Branches on the state before the caller changes it. IDLE means recording has just begun: the
     * timer restarts from now and the button is disabled for 1000 ms so a quick second tap cannot
     * stop the clip at once. RECORDING means recording is ending.
     */
    private void updateRecordingUi() {
        if (recordState == STATE_IDLE) {
            timer.setBase(SystemClock.elapsedRealtime());
            timer.start();

            controlButton.setImageResource(R.mipmap.recordvideo_stop);
            controlButton.setEnabled(false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    controlButton.setEnabled(true);
                }
            }, 1000);
        } else if (recordState == STATE_RECORDING) {
            recordBase = 0;
            timer.stop();
            controlButton.setImageResource(R.mipmap.recordvideo_start);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.trv_record_control) {
            if (recordState == STATE_IDLE) {
                // Without a record directory the tap does nothing and the state stays idle.
                if (VideoPathUtils.getRecordDir(getApplicationContext()) == null) {
                    return;
                }
                outputPath = VideoPathUtils.getRecordDir(getApplicationContext()) +
                        VideoPathUtils.toFileName(VideoPathUtils.DEFAULT_FILE_NAME);
                // If the recorder fails to start, the state stays idle and the UI is not switched.
                if (!startRecording()) {
                    return;
                }
                updateRecordingUi();
                recordState = STATE_RECORDING;
            } else if (recordState == STATE_RECORDING) {
                stopRecording();
                // The camera is locked again after the recorder is released, so that releaseCamera
                // can free it from this process.
                camera.lock();
                releaseCamera();

                updateRecordingUi();
                if ("".equals(resultPath)) {
                    resultPath = outputPath;
                }
                recordState = STATE_IDLE;
                // The broadcast runs before finish so the metadata is read from the completed
                // file.
                broadcastVideoInfo("get_vedio_info_action");
                finish();
            } else if (recordState == STATE_DONE) {
            }
        }
    }

    private MediaRecorder.OnErrorListener errorListener = new MediaRecorder.OnErrorListener() {
        @Override
        public void onError(MediaRecorder recorder, int what, int extra) {
            // On a recorder error the recorder is reset and released, and recordState returns
            // to idle.
            try {
                if (recorder != null) {
                    recorder.reset();
                    recorder.release();
                }
            } catch (Exception e) {
                RVLogger.w(Log.getStackTraceString(e));
            }
            // The field is cleared only when the failing recorder is the current one; an older
            // instance leaves it untouched.
            if (recorder == mediaRecorder) {
                mediaRecorder = null;
            }
            if (recordState == STATE_RECORDING) {
                updateRecordingUi();
                recordState = STATE_IDLE;
            }
        }
    };

    // 录像相关代码
    private void prepareRecorder() {
        //创建录制对象
        mediaRecorder = new MediaRecorder();
        //重置录像对象（ 使对象处于闲置状态 ）
        mediaRecorder.reset();
        // set camera
        mediaRecorder.setCamera(camera);
        // The error listener is attached before configuration, so failures during recording reach
        // errorListener.
        mediaRecorder.setOnErrorListener(errorListener);
        // set preview display,绑定预览
        mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
        // 设置采集音频源
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // MediaRecorder requires the sources to be set before the output format, and the encoders
        // and bit rates after it.
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        //设置音频编码的比特率
        mediaRecorder.setAudioEncodingBitRate(44100);
        // The 480P profile only decides the caps: a profile rate above 2*1024*1024 = 2,097,152 bps
        // is clamped to that value, while any lower rate is set to 1,048,576 bps. The profile's
        // frame rate is used as is.
        if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)) {
            //设置质量等级
            final CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
            //设置视频录制的比特率
            if(profile.videoBitRate>2*1024*1024){
                mediaRecorder.setVideoEncodingBitRate(2 * 1024 * 1024);
            }else {
                mediaRecorder.setVideoEncodingBitRate(1*1024*1024);
            }
            //设置录制的视频帧率
            mediaRecorder.setVideoFrameRate(profile.videoFrameRate);
        } else {
            // Without a 480P profile the fallback is 1,048,576 bps at 30 frames per second.
            mediaRecorder.setVideoEncodingBitRate(1 * 1024 * 1024);
            mediaRecorder.setVideoFrameRate(30);
        }
         // This only marks the file for playback rotated by 90 degrees; the encoded frames are not
         // rotated.
         mediaRecorder.setOrientationHint(90);

        // The size is fixed at 640x480 whatever the surface or profile size.
        mediaRecorder.setVideoSize(640, 480);
        mediaRecorder.setOutputFile(outputPath);
        // The limit is in milliseconds, so 15 seconds becomes 15000. When it is reached, the info
        // listener runs the same stop, release, broadcast and finish steps as a second tap.
        if(maxDurationSeconds>0){
            // 设置视频录制的最大持续时间
            mediaRecorder.setMaxDuration(maxDurationSeconds*1000);
            // 设置捕获视频图像的监听
            mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED){
                        System.out.println("-------->录制结束了");
                        stopRecording();
                        if (camera != null) {
                            camera.lock();
                        }
                        releaseCamera();

                        updateRecordingUi();
                        if ("".equals(resultPath)) {
                            resultPath = outputPath;
                        }
                        recordState = STATE_IDLE;
                        broadcastVideoInfo("get_vedio_info_action");
                        finish();
                    }

                }
            });
        }
    }

    /**
     * Reads the metadata of the file at outputPath and sends it as a VideoModel with the sequence
     * id to receivers of the given action. Long.parseLong throws NumberFormatException if a
     * metadata key comes back null.
     */
    public void broadcastVideoInfo(String action) {
        Intent intent = new Intent(action);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(outputPath);
        VideoModel vedioModel=new VideoModel();
        vedioModel.apFilePath=outputPath;
        // Integer division turns milliseconds into whole seconds, for example 15400 ms becomes 15.
        vedioModel.duration=Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
        vedioModel.height=Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        vedioModel.width=Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        File file = new File(vedioModel.apFilePath);
        if (file.exists()) {
            // Adding 0.00 makes the division floating point, so the size is in kilobytes with a
            // fraction: 2,097,152 bytes gives 2048.0.
            vedioModel.size=(file.length() + 0.00) / (1024);
        }
        intent.putExtra("vedio_model",vedioModel);
        intent.putExtra("VIDEO_SEQ_ID",videoSeqId);
        // The broadcast goes out through the application context, so it is sent even while this
        // activity is finishing.
        this.getApplication().sendBroadcast(intent);
        if (retriever != null) {
            try { retriever.release(); } catch (java.io.IOException ignored) { }
        }
    }


}
