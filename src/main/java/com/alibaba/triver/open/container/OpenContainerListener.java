package com.alibaba.triver.open.container;

import android.view.View;

/**
 * app listener.
 */
public interface OpenContainerListener {

    /**
     * add component view.
     *
     * @param view the component view
     */
    void addComponentView(View view);

    /**
     * on ready step.
     */
    void onReady();

    /**
     * on process error.
     *
     * @param errorCode the error code
     * @param errorMsg  the error message
     */
    void onError(String errorCode, String errorMsg);

    /**
     * the widget width.
     *
     * @return the width
     */
    int getWidth();

    /**
     * height with widget.
     *
     * @return the height
     */
    int getHeight();
}
