package com.alibaba.mobile.tinycanvas.misc;

// Stand-in for the tiny canvas's image cache: the stand-in renderer keeps no images.
public class TinyImageCache {
    private static final TinyImageCache INSTANCE = new TinyImageCache();

    public static TinyImageCache getInstance() {
        return INSTANCE;
    }

    public void removeGroup(String group) {
    }
}
