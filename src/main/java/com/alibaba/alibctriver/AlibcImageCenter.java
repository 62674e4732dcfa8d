/*
 * Keeps one process-wide list of host image loaders that any code may read or add to.
 */
package com.alibaba.alibctriver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The image loaders a host hands in (IImageProxy objects, added to this list before init); with none, the manifest uses
 * AlibcImageProxy.
 */
public class AlibcImageCenter {
    /**
     * The list is copy-on-write, so one thread can add while another iterates without a concurrent
     * modification error.
     */
    private static final List<Object> imageList = new CopyOnWriteArrayList<Object>();

    public static List<Object> getImageList() {
        return imageList;
    }
}
