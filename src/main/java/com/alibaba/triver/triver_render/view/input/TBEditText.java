/*
 * EditText that notifies a listener when the back key is released before the input method handles
 * it; InputEmbedView uses this to clear focus when the keyboard is dismissed.
 */
package com.alibaba.triver.triver_render.view.input;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class TBEditText extends EditText {


    public interface KeyboardHideListener {
        void onKeyboardHide();
    }

    public TBEditText(Context context) {
        super(context);
    }

    public TBEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TBEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TBEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private KeyboardHideListener listener;

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the release of back triggers the listener. Returning false still lets the key reach
        // the input method, so the keyboard closes as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            super.onKeyPreIme(keyCode, event);
            if (listener != null) {
                listener.onKeyboardHide();
            }
            return false;
        }
        return super.onKeyPreIme(keyCode, event);
    }

    /**
     * Holds one listener: each call replaces the previous one, and null removes it.
     */
    public void setKeyBordHideListener(KeyboardHideListener listener) {
        this.listener = listener;
    }
}
