package com.alibaba.mobile.tinycanvas.widget;

import android.view.View;

import com.alibaba.fastjson.JSONObject;

// Stand-in for the tiny canvas's widget listener: told of the canvas's life (b(): its renderer is ready).
public interface TinyCanvasListener {
    void a();

    void b();

    void c();

    void d();

    void a(String path, boolean hasCache);

    void b(String path, boolean hasCache);

    void e();

    void f();

    void g();

    void h();

    void a(View canvasView, String errorDetail, JSONObject errorInfo);
}
