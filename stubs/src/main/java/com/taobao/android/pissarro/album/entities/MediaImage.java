package com.taobao.android.pissarro.album.entities;

// Stand-in for the Pissarro image picker's album entry.
public class MediaImage {
    private String path;

    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
}
