package com.alibaba.mobile.canvas.data;

// Stand-in for the canvas renderer's memory info.
public class CanvasMemoryInfo {
}
