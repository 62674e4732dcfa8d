/*
 * Holds one process-wide list of host URL navigators.
 */
package com.alibaba.alibctriver;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The host's navigators for URLs that leave the mini app. A host adds its own to the list; a navigator answers true when
 * it opened the URL.
 */
public class AlibcNavigateCenter {

    public interface IUrlNavigate {
        boolean openUrl(Context context, String url);
    }

    /**
     * The list is copy-on-write, so navigators can be added while another thread walks it, and
     * registration order is list order.
     */
    private static final List<IUrlNavigate> navigateUrlList = new CopyOnWriteArrayList<IUrlNavigate>();

    public static List<IUrlNavigate> getNavigateUrlList() {
        return navigateUrlList;
    }
}
