package com.alibaba.ariver.tracedebug.point;

import com.alibaba.ariver.kernel.api.extension.Extension;

// Stand-in for the mini-app kernel's TraceDebugPoint: the trace-debug tool's extension point (no tool here).
public interface TraceDebugPoint extends Extension {
}
