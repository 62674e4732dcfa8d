/*
 * Writes image data into the shared MediaStore image collection and broadcasts a media-scan
 * request for each new entry. createMediaUri inserts a new row and returns its content URI. A file
 * descriptor opened on that URI receives the bytes, either raw through writeBytes and copyStream,
 * or as a compressed bitmap. saveImageBytes and saveBitmaps both follow this order: create the
 * URI, open "rw", write, close, and then broadcast.
 */
package com.taobao.android.miniimage.media;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class MediaSaver {

    public static Uri createMediaUri(Context context) {
        ContentValues localContentValues = new ContentValues();
        // The display name and the date taken are both set to the current time in milliseconds,
        // and every entry is labelled image/jpeg.
        localContentValues.put("_display_name", System.currentTimeMillis());
        localContentValues.put("datetaken", System.currentTimeMillis());
        localContentValues.put("mime_type", "image/jpeg");
        ContentResolver resolver = context.getContentResolver();
        // insert may return null, and not every caller checks for it.
        return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, localContentValues);
    }

    public static void copyStream(InputStream input, OutputStream output)
            throws IOException {
        int len;
        // Copies in chunks of up to 4096 bytes until read returns -1. Neither stream is closed
        // here.
        byte[] buffer = new byte[4096];
        while ((len = input.read(buffer)) != -1) {
            output.write(buffer, 0, len);
        }
    }

    public static void writeBytes(ParcelFileDescriptor fileDescriptor, byte[] buffer) throws IOException {
        // Copy it to external storage.
        InputStream input = new ByteArrayInputStream(buffer);
        try {
            FileOutputStream output =
                    new FileOutputStream(fileDescriptor.getFileDescriptor());
            try {
                MediaSaver.copyStream(input, output);
            } finally {
                output.close();
            }
        } finally {
            input.close();
        }
    }


    /**
     * Returns true only if the descriptor opened and every byte was written. The scan broadcast is
     * sent only on success. The descriptor is closed here once the write is done.
     */
    public static boolean saveImageBytes(Context context, byte[] buffer) {
        Uri uri = createMediaUri(context);
        if (uri == null) {
            return false;
        }

        ParcelFileDescriptor pfd = null;
        try {
            pfd = context.getContentResolver().openFileDescriptor(uri, "rw");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        boolean saved = false;
        if (null != pfd) {
            // saved is set to true before the write and cleared if the write throws, so it
            // reflects only a completed copy.
            saved = true;
            try {
                writeBytes(pfd, buffer);
            } catch (IOException ex) {
                ex.printStackTrace();
                saved = false;
            } finally {
                try {
                    pfd.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        if (saved) {
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scanIntent.setData(uri);
            context.sendBroadcast(scanIntent);
        }

        return saved;
    }

    public static void saveBitmaps(Context context, List<Bitmap> bitmaps) {
        // Each non-null bitmap gets its own new MediaStore entry. A failure on one bitmap is
        // caught and logged, and the loop moves on to the next one.
        for (Bitmap mediaData : bitmaps) {
            if (mediaData != null) {
                FileOutputStream os = null;
                ParcelFileDescriptor pfd = null;
                Uri uri = createMediaUri(context);
                try {
                    pfd = context.getContentResolver().openFileDescriptor(uri, "rw");
                    os = new FileOutputStream(pfd.getFileDescriptor());
                    // The bitmap is written as PNG. Quality 100 is passed, but PNG is lossless and
                    // ignores the quality value.
                    mediaData.compress(Bitmap.CompressFormat.PNG, 100, os);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        // The scan broadcast depends only on the stream having been opened, and it
                        // is sent before the descriptor is closed.
                        if (os != null) {
                            os.flush();
                            os.close();
                            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            scanIntent.setData(uri);
                            context.sendBroadcast(scanIntent);
                        }
                        if (pfd != null) {
                            pfd.close();
                        }
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }
}
