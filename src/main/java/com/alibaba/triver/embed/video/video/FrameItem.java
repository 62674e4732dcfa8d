/*
 * Pairs a frame's index in the frame list with the file name its image was saved under; both
 * values can be replaced later through the setters.
 */
package com.alibaba.triver.embed.video.video;

public class FrameItem {

    public FrameItem(int index, String path) {
        this.index = index;
        this.path = path;
    }

    private int index;

    private String path;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
