package com.alibaba.mtl.appmonitor.model;

// Stand-in for the app monitor SDK's dimension: a name.
public class Dimension {
    public final String name;

    public Dimension(String name) {
        this.name = name;
    }
}
