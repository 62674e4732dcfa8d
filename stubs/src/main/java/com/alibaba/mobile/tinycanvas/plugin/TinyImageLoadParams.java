package com.alibaba.mobile.tinycanvas.plugin;

import java.util.Map;

// Stand-in for the tiny canvas's image load params: which image, for which canvas session.
public class TinyImageLoadParams {
    public String path;
    public String sessionId;
    public Map<String, Object> extParams;
}
