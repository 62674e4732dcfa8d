/*
 * Shows a picker of the device's videos. onCreate first fills the list through loadVideos, then
 * shows one row per video with its file name and whole seconds, or a text message when none were
 * found. Tapping a row broadcasts the chosen model through the application, along with the
 * sequence id taken from the starting intent, and then closes the activity.
 */
package com.alibaba.triver.embed.video.album;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.triver.embed.video.R;
import com.alibaba.triver.embed.video.video.VideoModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the device's videos (MediaStore) and broadcasts the one picked as "select_video_info"
 * with the request's VIDEO_SELECT_SEQ_ID and a VideoModel (duration in seconds, size in KB).
 */
public class SelectVideoActivity extends Activity {
    private static final String TAG = "SelectVideoActivity";
    /**
     * Filled once by loadVideos. The labels are built in the same order, so a row's position is
     * its index here.
     */
    private final List<VideoModel> videos = new ArrayList<VideoModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadVideos();
        List<String> labels = new ArrayList<String>();
        for (VideoModel video : videos) {
            // For example, a path ending in a.mp4 with duration 12 gives the label "a.mp4  12s".
            labels.add(new File(video.apFilePath).getName() + "  " + video.duration + "s");
        }
        // Checked after the labels loop, which does nothing for an empty list.
        if (videos.isEmpty()) {
            TextView empty = new TextView(this);
            empty.setText(R.string.triver_video_not_exist);
            setContentView(empty);
            return;
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                select(videos.get(position));
            }
        });
        setContentView(list);
    }

    private void loadVideos() {
        // The columns are read by position below, so their order here must match indexes 0 to 4.
        String[] columns = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.WIDTH, MediaStore.Video.Media.HEIGHT, MediaStore.Video.Media.SIZE};
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, null, null,
                    MediaStore.Video.Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                VideoModel model = new VideoModel();
                model.apFilePath = cursor.getString(0);
                // Milliseconds become whole seconds, rounded down: 12500 becomes 12.
                model.duration = cursor.getLong(1) / 1000;
                model.width = cursor.getLong(2);
                model.height = cursor.getLong(3);
                // Bytes become kilobytes as a double: 2048 becomes 2.0.
                model.size = cursor.getLong(4) / 1024.0;
                // Rows without a path are dropped, since each label needs a file name.
                if (model.apFilePath != null) {
                    videos.add(model);
                }
            }
        } catch (Exception e) {
            // A failing query is only logged. Rows read before the failure stay, so the screen
            // shows them or, if there are none, the empty message.
            RVLogger.w(TAG, Log.getStackTraceString(e));
        } finally {
            if (cursor != null) {
                // Closed in finally, so the cursor is released whether the loop ends normally or
                // throws.
                cursor.close();
            }
        }
    }

    private void select(VideoModel model) {
        Intent intent = new Intent("select_video_info");
        // Copied from the intent that started this activity. It is null if the caller gave none.
        intent.putExtra("VIDEO_SELECT_SEQ_ID", getIntent().getStringExtra("VIDEO_SELECT_SEQ_ID"));
        intent.putExtra("vedio_model", model);
        getApplication().sendBroadcast(intent);
        // Ends the activity right after the broadcast, without setting a result.
        finish();
    }
}
