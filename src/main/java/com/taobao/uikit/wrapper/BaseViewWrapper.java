package com.taobao.uikit.wrapper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Holds one view of type T; init runs from the constructor with a null context and attributes,
 * before any view is set.
 */
public abstract class BaseViewWrapper<T extends View> {

    protected T view;

    public BaseViewWrapper() {
        // Subclasses see view as null inside init because setView can only run after construction.
        init(null, null, 0);
    }

    /**
     * Sets the current view of this wrapper.
     *
     * @param view the current view of this wrapper.
     */
    public void setView(T view) {
        this.view = view;
    }

    public T getView() {
        return view;
    }

    public abstract void init(Context context, AttributeSet attrs, int defStyleAttr);

}
