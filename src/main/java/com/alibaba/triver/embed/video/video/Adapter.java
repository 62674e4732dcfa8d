/*
 * Binds each FrameItem to a bare ImageView whose width is set by setItemWidth and whose height
 * fills the list. The image is decoded from framesDir plus the item's path whenever the cell is
 * bound. Frames written later show up only when the cell is bound again.
 */
package com.alibaba.triver.embed.video.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.util.List;

/**
 * The strip of frame thumbnails under the video being cut: one square-ish cell per frame, its
 * image read from the frames directory once the frame has been written there.
 */
public class Adapter extends RecyclerView.Adapter<Adapter.FrameHolder> {
    private final Context context;
    private final List<FrameItem> frames;
    /**
     * Joined to each item's path without a separator, so it must end with one.
     */
    private String framesDir;
    /**
     * Zero or less means cells wrap their content.
     */
    private int itemWidth;

    public Adapter(Context context, List<FrameItem> frames) {
        this.context = context;
        this.frames = frames;
    }

    public void setFramesDir(String framesDir) {
        this.framesDir = framesDir;
    }

    public List<FrameItem> getFrameList() {
        return frames;
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
        // Every bound cell is rebound so the new width takes effect at once.
        notifyDataSetChanged();
    }

    @Override
    public FrameHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new FrameHolder(imageView);
    }

    @Override
    public void onBindViewHolder(FrameHolder holder, int position) {
        int width = itemWidth > 0 ? itemWidth : ViewGroup.LayoutParams.WRAP_CONTENT;
        holder.imageView.setLayoutParams(new RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        // With no directory, or a frame not yet on disk, the bitmap stays null and setImageBitmap
        // clears any image a recycled holder still shows.
        String path = framesDir == null ? null : framesDir + frames.get(position).getPath();
        Bitmap bitmap = null;
        if (path != null && new File(path).exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Halves each side, a quarter of the pixels, e.g. a 720x1280 frame decodes as 360x640.
            options.inSampleSize = 2;
            bitmap = BitmapFactory.decodeFile(path, options);
        }
        holder.imageView.setImageBitmap(bitmap);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty; onBindViewHolder is then never called.
        return frames == null ? 0 : frames.size();
    }

    static class FrameHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        FrameHolder(ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }
    }
}
