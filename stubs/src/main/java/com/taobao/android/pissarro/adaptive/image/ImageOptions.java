package com.taobao.android.pissarro.adaptive.image;

// Stand-in for the Pissarro image picker's load options (none are read here).
public class ImageOptions {
}
