package com.alibaba.mobile.canvas.misc;

import com.alibaba.mobile.canvas.data.CanvasDumpInfo;
import com.alibaba.mobile.canvas.data.CanvasFpsInfo;
import com.alibaba.mobile.canvas.data.CanvasMemoryInfo;
import com.alibaba.mobile.canvas.data.CanvasStartupInfo;

// Stand-in for the canvas renderer's data trace: told of a canvas's startup, creation, frame rate and memory.
public abstract class CanvasDataTrace {
    public abstract void a(CanvasStartupInfo startupInfo, CanvasDumpInfo dumpInfo);

    public abstract void a(CanvasDumpInfo info);

    public abstract void a(CanvasFpsInfo fpsInfo, CanvasDumpInfo dumpInfo);

    public abstract void a(CanvasMemoryInfo memoryInfo, CanvasDumpInfo dumpInfo);
}
