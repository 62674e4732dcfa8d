package com.alibaba.mobile.canvas.data;

// Stand-in for the canvas renderer's dump info: which canvas, in which context type.
public class CanvasDumpInfo {
    public CanvasDesc canvasDesc = new CanvasDesc();
    public String contextType;

    public static class CanvasDesc {
        private String canvasId;

        public String getCanvasId() {
            return canvasId;
        }
    }
}
