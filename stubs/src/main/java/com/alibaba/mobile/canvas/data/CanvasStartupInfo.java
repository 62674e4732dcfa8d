package com.alibaba.mobile.canvas.data;

// Stand-in for the canvas renderer's startup info.
public class CanvasStartupInfo {
}
