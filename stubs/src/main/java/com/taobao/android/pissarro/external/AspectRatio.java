package com.taobao.android.pissarro.external;

// Stand-in for the Pissarro image picker's crop aspect ratio.
public class AspectRatio {
    private final int x;
    private final int y;

    public AspectRatio(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
