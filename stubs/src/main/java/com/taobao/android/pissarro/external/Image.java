package com.taobao.android.pissarro.external;

import java.io.Serializable;

// Stand-in for the Pissarro image picker's picked image.
public class Image implements Serializable {
    private final String path;

    public Image(String path) {
        this.path = path;
    }

    public String getPath() { return path; }
}
