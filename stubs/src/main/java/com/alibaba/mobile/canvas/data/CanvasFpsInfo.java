package com.alibaba.mobile.canvas.data;

// Stand-in for the canvas renderer's frame rate info.
public class CanvasFpsInfo {
    public double avgFps;
}
