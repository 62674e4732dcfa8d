package com.taobao.phenix.intf.event;

import android.graphics.drawable.BitmapDrawable;

// Stand-in for Phenix's success event: the image loaded.
public class SuccPhenixEvent {
    private final BitmapDrawable drawable;

    public SuccPhenixEvent(BitmapDrawable drawable) {
        this.drawable = drawable;
    }

    public BitmapDrawable getDrawable() {
        return drawable;
    }

    public boolean isIntermediate() {
        return false;
    }
}
