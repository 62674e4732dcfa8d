package com.alibaba.triver.open.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.alibctriver.R;
import com.alibaba.triver.kit.api.model.ErrorInfo;

/**
 * Error page with one optional button and an error code line.
 */
public class TBErrorView extends FrameLayout {

    /**
     * button type
     * - left button
     */
    public static enum ButtonType {
        BUTTON_LEFT
    }

    /**
     * left button
     */
    private Button button;
    /**
     * error code text
     */
    private TextView errorCodeText;

    /**
     * @param context     context
     * @param attrs see {@link FrameLayout#FrameLayout(Context, AttributeSet)}.
     * @param defStyle see {@link FrameLayout#FrameLayout(Context, AttributeSet, int)}.
     */
    public TBErrorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        bindViews(LayoutInflater.from(getContext())
            .inflate(R.layout.triver_error, this, true));
    }

    /**
     * @param context context
     * @param attrs see {@link FrameLayout#FrameLayout(Context, AttributeSet)}.
     */
    public TBErrorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * @param context context
     */
    public TBErrorView(Context context) {
        this(context, null, 0);
    }

    /**
     * bindViews
     *
     * @param contentView
     */
    private void bindViews(View contentView) {
        button = (Button) findViewById(R.id.wml_errorButtonPos);
        errorCodeText = (TextView) findViewById(R.id.wml_mapping_code);
    }

    /**
     * set button
     *
     * @param buttonType button type
     * @param buttonText button text
     * @param listener   listener
     */
    public void setButton(ButtonType buttonType, CharSequence buttonText, View.OnClickListener listener) {
        Button targetButton = null;
        switch (buttonType) {
            case BUTTON_LEFT: {
                targetButton = this.button;
                break;
            }
            default:
                break;
        }

        if (targetButton != null) {
            targetButton.setText(buttonText);
            targetButton.setOnClickListener(listener);
            // A null listener hides the button, so setting text without a listener never shows it.
            targetButton.setVisibility(null == listener ? GONE : VISIBLE);
        }
    }

    /**
     * setError
     *
     * @param errorInfo see {@link ErrorInfo}
     */
    public void setError(ErrorInfo errorInfo) {
        // A null ErrorInfo leaves the previous code text and its visibility unchanged.
        if(null == errorInfo){
            return;
        }

        if (null != errorInfo) {
            if (!TextUtils.isEmpty(errorInfo.errorCode)) {
                errorCodeText.setVisibility(VISIBLE);
                // Code and message are joined with no separator. For example, code "E1" and
                // message "fail" show as "E1fail". A null message appends the text "null".
                errorCodeText.setText(errorInfo.errorCode + errorInfo.errorMsg);
            } else {
                // INVISIBLE rather than GONE keeps the line's space, so the layout does not shift.
                errorCodeText.setVisibility(View.INVISIBLE);
            }
        }
    }
}
