package com.alibaba.mobile.tinycanvas.widget;

import com.alibaba.mobile.canvas.misc.CanvasDataTrace;

// Stand-in for the tiny canvas's widget: holds its listener and its renderer object.
public class TinyCanvasWidget {
    private TinyCanvasListener listener;
    private final GCanvasObject gCanvasObject = new GCanvasObject();

    public void setListener(TinyCanvasListener listener) {
        this.listener = listener;
    }

    public TinyCanvasListener getListener() {
        return listener;
    }

    public GCanvasObject getGCanvasObject() {
        return gCanvasObject;
    }

    public static class GCanvasObject {
        private CanvasDataTrace dataTrace;

        public void setCanvasDataTrace(CanvasDataTrace dataTrace) {
            this.dataTrace = dataTrace;
        }
    }
}
