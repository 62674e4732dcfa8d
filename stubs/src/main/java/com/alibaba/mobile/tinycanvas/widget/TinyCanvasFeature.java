package com.alibaba.mobile.tinycanvas.widget;

// Stand-in for the tiny canvas's feature switches (none are read by the stand-in renderer).
public class TinyCanvasFeature {
}
