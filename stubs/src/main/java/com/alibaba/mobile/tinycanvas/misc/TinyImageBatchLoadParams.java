package com.alibaba.mobile.tinycanvas.misc;

import java.util.List;
import java.util.Map;

// Stand-in for the tiny canvas's batch image load params.
public class TinyImageBatchLoadParams {
    public List<String> paths;
    public String sessionId;
    public Map<String, Object> extParams;
}
