package com.alibaba.mtl.appmonitor.model;

// Stand-in for the app monitor SDK's measure: a name.
public class Measure {
    public final String name;

    public Measure(String name) {
        this.name = name;
    }
}
