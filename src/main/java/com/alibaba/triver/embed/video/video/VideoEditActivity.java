/*
 * Full-screen screen for choosing a clip from a video. It plays the file in a VideoView, shows a
 * horizontal strip of frame thumbnails and lets a RangeBar select a window over them. onCreate
 * reads maxDuration, duration and path from the intent and makes a temp frame folder. It then
 * calls prepareFrames to start background extraction and setupViews to wire the adapter, the
 * scroll listener, the range listener and the cut button. Frames are decoded on a three-thread
 * pool, saved as temp<i>.jpg and appended to the shared list on the UI thread. Range changes and
 * scroll-state changes both go through updateRange, which seeks playback to the selected start.
 */
package com.alibaba.triver.embed.video.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.triver.embed.video.R;
import com.alibaba.triver.embed.video.utils.VideoPathUtils;
import com.alibaba.triver.kit.api.utils.TriverToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoEditActivity extends Activity implements RangeBar.OnRangeBarChangeListener{

    interface FrameCallback {
        void onFrame(Bitmap bitmap, int timeMs);
    }

    private FrameLayout frameContainer;
    private VideoView videoView;
    private RecyclerView frameRecycler;
    private RangeBar rangeBar;

    private String videoPath;
    private long videoDuration;
    private int maxDuration;
    private String tempDirPath;
    /**
     * Loop counter used and left behind by buildFrameList.
     */
    private int frameIndex = 0; //List数量外面存取
    private LinearLayoutManager layoutManager;
    private Adapter adapter;
    private int firstVisiblePosition = 0; //第一位置
    private int lastVisiblePosition = 0;  //最后位置
    /**
     * Tick indices reported by the RangeBar, relative to the first visible thumbnail.
     */
    private int rangeStart = 0;           //矩形框第一位置
    private int rangeEnd = 15;            //矩形框最后一个位置
    /**
     * In frame units, the list offset plus rangeStart; updateRange turns it into milliseconds.
     */
    private int seekPosition;             //拖动的时候最后一个
    private long duration;
    private int playEndPosition;          //需要播放结束点
    private String clipDirPath;
    private String cacheDirPath;
    /**
     * Caps the recycled views kept for view type 0 at 15, the number of thumbnails that fit across
     * the bar.
     */
    private final int maxRecycledViews  = 15;
    /**
     * Shared by frame extraction and the cut action, so at most three of these tasks run at once.
     */
    ExecutorService executor = Executors.newFixedThreadPool(3);
    private static final String TAG = "VideoEditActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this precedes
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.triver_activity_edit_video);
        Intent intent = getIntent();
        if (intent != null){
            // Both values default to 0 when the extras are missing.
            maxDuration = intent.getIntExtra("maxDuration",0);
            duration = intent.getLongExtra("duration",0);
        }
        // For example, duration 20 gives the label suffix "/20s".
        durationSuffix = "/" + duration + "s";
        playEndPosition = maxDuration;
        frames = new ArrayList<>();
        frameRecycler = (RecyclerView) findViewById(R.id.trv_recyclerview);     //帧数据RecycVlerView
        rangeBar = (RangeBar) findViewById(R.id.trv_rangeBar);                  //矩形View区域
        frameContainer = (FrameLayout) findViewById(R.id.trv_fram);             //容器
        videoView = (VideoView) findViewById(R.id.trv_uVideoView);              //视频View
        cutButton = (TextView) findViewById(R.id.trv_bt_cut_video);             //裁剪按钮
        rangeBar.setMaxDuration(maxDuration);
        videoPath = getIntent().getStringExtra("path");
        if (TextUtils.isEmpty(videoPath) || !new File(videoPath).exists()) {
            TriverToastUtils.showLongToast(this,getString(R.string.triver_video_not_exist));
            finish();
        }
        long currentTimeMillis = System.currentTimeMillis() / 1000;
        String tempDir = "temp" + currentTimeMillis;
        // The folder name carries the launch time in seconds, so launches in different seconds get
        // separate folders. The trailing separator lets frame file names be appended directly.
        tempDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                + "test" + File.separator + tempDir + File.separator;
        //生成缓存目录
        clipDirPath  = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                + "test" + File.separator + "clicp";
        File file = new File(tempDirPath);
        if(!file.exists()) {
            file.mkdirs();
        }
        RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();
        recycledViewPool.setMaxRecycledViews(0,maxRecycledViews);
        frameRecycler.setRecycledViewPool(recycledViewPool);
        // In milliseconds: 0 if the file is missing and -1 if the metadata cannot be parsed.
        videoDuration = VideoUtils.getVideoDuration(videoPath);
        prepareFrames();
        setupViews();
    }

    private List<FrameItem> frames;

    private void setupViews() {
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        frameRecycler.setLayoutManager(layoutManager);
        adapter = new Adapter(this,frames);
        adapter.setFramesDir(tempDirPath);
        frameRecycler.setAdapter(adapter);
        frameRecycler.addOnScrollListener(scrollListener);
        rangeBar.setOnRangeBarChangeListener(this);
        videoView.setVideoPath(videoPath);
        videoView.start();
        cutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String saveFile = VideoPathUtils.getRootDirectory(getApplicationContext()) +
                                        VideoPathUtils.getSubDirectory(VideoPathUtils.DEFAULT_SUB_DIR);
                                // The action string and the "vedio_model" extra are what a
                                // receiver has to listen for.
                                broadcastVideoInfo("get_vedio_info_from_album_action",saveFile);
                            } catch (Exception e) {
                                RVLogger.e(TAG,"视频裁剪出问题了");
                                TriverToastUtils.showLongToast(getApplicationContext(),getString(R.string.triver_video_cut_failed));
                            }
                        }
                    });
                } catch (Exception e) {
                    RVLogger.w(Log.getStackTraceString(e));
                }finally {
                    // Runs as soon as the task is queued, so the activity closes before the
                    // background broadcast has finished.
                    finish();
                }
            }
        });
        durationText = (TextView) findViewById(R.id.trv_tv_duration);
        durationText.setText(maxDuration + "s" + durationSuffix);
    }

    private TextView cutButton;
    private TextView durationText;
    private String durationSuffix;
    private void prepareFrames() {
        File framesDir = new File(tempDirPath);
        if(!framesDir.exists()) {
            framesDir.mkdirs();
        }
        // Starts background extraction from frame 0.
        prefetchFrames(0, 30);
    }

    public void click2(View view) {
        finish();
    }

    /**
     * Builds two items per whole second: 7,800 ms becomes 7 s, then 14 items, temp0.jpg to
     * temp13.jpg.
     */
    public List<FrameItem> buildFrameList(long duration) {
        List<FrameItem> frameItemList = new ArrayList<>();
        duration = duration / 1000;
        for (frameIndex = 0; frameIndex < duration * (1000 / 500); frameIndex++) {
            FrameItem frameItem = new FrameItem(frameIndex, "temp" + frameIndex +".jpg");
            frameItemList.add(frameItem);
        }
        return frameItemList;
    }

    //矩形框变动时调用
    @Override
    public void onRangeBarChanged(RangeBar rangeBar, int start, int end) {
        rangeStart = start;
        rangeEnd = end;
        updateRange();
    }
    //矩形框长度改变
    private void updateRange() {
        // Example: first visible 4, range 2 to 10 gives length 8, seek 6 and end 14, then seekTo(6
        // * 1000 / 2) = 3000 ms; the label reads "8s" plus the suffix.
        int length = rangeEnd - rangeStart;
        seekPosition = firstVisiblePosition + rangeStart;
        playEndPosition = seekPosition + length;
        if(!videoView.isPlaying()) {
            videoView.start();
        }
        //视频播放
        videoView.seekTo(seekPosition * 1000 / (1000 / 500));
        durationText.setText(length + "s" + durationSuffix);
    }

    // 每次滑动都产生回调,滚动监听器
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Once scrolling stops, the visible items are checked for the first one whose image
            // file is missing, and extraction restarts from that index.
            if(newState == RecyclerView.SCROLL_STATE_IDLE) {
                firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                List<FrameItem> frameItems = adapter.getFrameList();
                boolean needFetch = false;
                int start = 0;
                for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
                    needFetch = !VideoUtils.fileExists(tempDirPath + frameItems.get(i).getPath());
                    if(needFetch) {
                        start = i;
                        break;
                    }
                }
                if(needFetch) {
                    prefetchFrames(start, lastVisiblePosition - start + 1);
                }
            }
            // Runs on every scroll-state change, not only when idle, so playback follows the new
            // offset.
            updateRange();
        }
    };
    private void prefetchFrames(final int start, int length) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Queued on the shared pool, so the UI thread never blocks on decoding.
                extractFrames(videoPath, start, 100, 2, null);
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            int width = rangeBar.getMeasuredWidth();
            // Width is known only after layout; a 900 px bar gives 60 px thumbnails, 15 across.
            adapter.setItemWidth(width / 15);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops playback while the screen is in the background; updateRange restarts it.
        videoView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    /**
     * Saves one frame per whole second of duration, from frame start on. Each frame is taken at
     * half of i seconds, so i = 3 gives 1,500,000 µs (1.5 s). Frames are appended to the shared
     * list on the UI thread, each once.
     */
    public void extractFrames(String path, int start, int maxWidth, int maxHeight, FrameCallback callback) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);

            String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Metadata is in milliseconds, so "7800" gives 7 whole seconds. A missing value makes
            // parseInt throw, which is logged below.
            int duration = Integer.parseInt(durationStr) / 1000;
            for (int i = start; i < duration; i++) {
                int timeUs = 1000 * i * 1000 / 2;
                Bitmap frame = retriever.getFrameAtTime(timeUs,
                        MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                BitmapSaver.save(frame,tempDirPath,"temp" + i + ".jpg");
                final FrameItem frameItem = new FrameItem(i, "temp" + i + ".jpg");
                // 布局需要主线程处理
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Appends only when the index equals the list size, so repeats from
                        // overlapping extraction runs are ignored, and a frame arriving ahead of
                        // the list (5 when it holds 3) is skipped.
                        if (frameItem.getIndex() == frames.size()) {
                            frames.add(frameItem);
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
                // The UI task holds only the FrameItem, so the bitmap can be recycled as soon as
                // it has been saved.
                if (frame != null) {
                    if (!frame.isRecycled()) {
                        frame.recycle();
                        frame = null;
                    }
                }
            }
        } catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));
        } finally {
            if (retriever != null) {
                // release is declared to throw IOException on newer platform versions, hence the
                // empty catch.
                try { retriever.release(); } catch (java.io.IOException ignored) { }
            }
        }
    }

    // 按比例压缩到指定画质
    public static Bitmap scaleBitmap(Bitmap origin, int ratio) {
        // ratio is the largest allowed side in pixels; 0 or less means no scaling.
        if (ratio <= 0) {
            return origin;
        }
        int width = origin.getWidth();
        int height = origin.getHeight();
        // 获取当前长或高的最大值
        int maxSide = Math.max(width, height);
        if (maxSide > ratio) {
            // Example: 1920×1080 with ratio 480 gives factor 0.25 and a result of 480×270; images
            // already within the limit come back unchanged.
            float ratioBitmap = 1.0f * ratio / maxSide;
            int tempWidth = Math.round(ratioBitmap * width);
            int tempHeight = Math.round(ratioBitmap * height);
            origin = Bitmap.createScaledBitmap(origin, tempWidth, tempHeight, true);
        }
        return origin;
    }
    /**
     * 广播信息
     */
    public void broadcastVideoInfo(String broadcastName, String apFilePath) {
        // Reads duration (ms to whole seconds), height, width and size in KB (2,048,000 bytes
        // gives 2000.0). It then sends them through LocalBroadcastManager, so only receivers in
        // this process get them. Missing metadata makes parseLong throw, and the cut task's catch
        // handles it.
        Intent intent = new Intent(broadcastName);
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(apFilePath);
        VideoModel videoModel = new VideoModel();
        videoModel.apFilePath = apFilePath;
        videoModel.duration = Long.parseLong(
                mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
        videoModel.height = Long.parseLong(
                mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        videoModel.width = Long.parseLong(
                mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        videoModel.size = (new File(videoModel.apFilePath).length() + 0.0) / 1024;
        intent.putExtra("vedio_model", videoModel);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        if (mmr != null) {
            try { mmr.release(); } catch (java.io.IOException ignored) { }
        }
    }
}
