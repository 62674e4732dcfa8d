package com.uc.webview.export.extension;

// Stand-in for the UC web core's IEmbedViewContainer: the place in the page an embed view is laid into.
public interface IEmbedViewContainer {
    interface OnStateChangedListener {
        void onAttachedToWebView();

        void onDetachedFromWebView();

        void onDestroy();
    }

    interface OnParamChangedListener {
        void onParamChanged(String[] keys, String[] values);
    }

    interface OnVisibilityChangedListener {
        void onVisibilityChanged(int visibility);
    }

    void setOnStateChangedListener(OnStateChangedListener listener);

    void setOnParamChangedListener(OnParamChangedListener listener);

    void setOnVisibilityChangedListener(OnVisibilityChangedListener listener);
}
