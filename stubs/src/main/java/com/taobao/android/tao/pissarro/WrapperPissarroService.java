package com.taobao.android.tao.pissarro;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.taobao.android.pissarro.external.Callback;
import com.taobao.android.pissarro.external.Config;
import com.taobao.android.pissarro.external.IService;
import com.taobao.android.pissarro.external.Image;

import java.util.ArrayList;
import java.util.List;

// Stand-in for the Taobao Pissarro image picker over the device's MediaStore: the album gives back
// the newest images on the device (one, or up to the maximum when multiple), an empty album counts
// as a cancel; there is no camera to take a picture with, so the camera answers cancel.
public class WrapperPissarroService implements IService {
    private final Context context;

    public WrapperPissarroService(Context context) {
        this.context = context;
    }

    @Override
    public void openCamera(Config config, Callback callback) {
        callback.onCancel();
    }

    @Override
    public void openCameraOrAlbum(Config config, Callback callback) {
        openAlbum(config, callback);
    }

    @Override
    public void openAlbum(Config config, Callback callback) {
        int limit = config.isMultiple() ? Math.max(1, config.getMaxSelectCount()) : 1;
        List<Image> images = new ArrayList<Image>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext() && images.size() < limit) {
                String path = cursor.getString(0);
                if (path != null) {
                    images.add(new Image(path));
                }
            }
        } catch (RuntimeException e) {
            // no media provider: an empty album
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (images.isEmpty()) {
            callback.onCancel();
        } else {
            callback.onComplete(images);
        }
    }
}
