package com.ut.mini;

import android.net.Uri;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Stand-in for the user-track SDK's tracker: records each hit sent and the page properties it is given.
public class UTTracker {
    public final List<Map<String, String>> hits = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public final Map<Object, Map<String, String>> pageProperties = Collections.synchronizedMap(new HashMap<Object, Map<String, String>>());

    public void send(Map<String, String> hit) {
        if (hit != null) {
            // Kept in hits for reading back, where the SDK's tracker would upload the log instead.
            hits.add(new HashMap<>(hit));
        }
    }

    /**
     * Empty here, like pageDisAppear, skipPage, updateNextPageProperties, updateNextPageUtparam,
     * updatePageStatus and setExposureTag, all of which the SDK's tracker acts on.
     */
    public void pageAppearDonotSkip(Object page) {
    }

    public void pageDisAppear(Object page) {
    }

    public void skipPage(Object page) {
    }

    public void updatePageName(Object page, String pageName) {
        updatePageProperties(page, Collections.singletonMap("_pageName", pageName));
    }

    public void updatePageUrl(Object page, Uri url) {
        updatePageProperties(page, Collections.singletonMap("_pageUrl", String.valueOf(url)));
    }

    public void updatePageProperties(Object page, Map<String, String> properties) {
        if (page == null || properties == null) {
            return;
        }
        synchronized (pageProperties) {
            Map<String, String> props = pageProperties.get(page);
            if (props == null) {
                props = new HashMap<>();
                pageProperties.put(page, props);
            }
            props.putAll(properties);
        }
    }

    public void updateNextPageProperties(Map<String, String> properties) {
    }

    public void updatePageUtparam(Object page, String utparam) {
        updatePageProperties(page, Collections.singletonMap("utparam-cnt", utparam));
    }

    public void updateNextPageUtparam(String utparam) {
    }

    public void updatePageStatus(Object page, UTPageStatus status) {
    }

    public void setExposureTag(View view, String block, String viewId, Map<String, String> properties) {
    }

    public String getPageSpmUrl(Object page) {
        Map<String, String> props = pageProperties.get(page);
        return props != null ? props.get("spm-url") : null;
    }

    public String getPageSpmPre(Object page) {
        Map<String, String> props = pageProperties.get(page);
        return props != null ? props.get("spm-pre") : null;
    }
}
