package com.uc.webview.export.extension;

import android.graphics.Bitmap;
import android.view.View;

// Stand-in for the UC web core's IEmbedView: a native view the core lays into the page.
public interface IEmbedView {
    View getView();

    Bitmap getSnapShot();
}
