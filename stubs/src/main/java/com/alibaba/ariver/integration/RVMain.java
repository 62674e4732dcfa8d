package com.alibaba.ariver.integration;

import java.util.ArrayList;
import java.util.List;

// Stand-in for the mini-app kernel's RVMain: the records of the running apps. Nothing registers a record here yet, so the lists are empty.
public class RVMain {
    private static final List<Object> sRecords = new ArrayList<>();

    public static List getAppRecords() {
        synchronized (sRecords) {
            return new ArrayList<>(sRecords);
        }
    }

    public static List getAppRecords(String appId) {
        return getAppRecords();
    }
}
