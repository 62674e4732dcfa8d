/*
 * Backs a page "input" element with a native single-line TBEditText and keeps the two in step in
 * both directions. Settings arrive as string maps in onCreate and getView, and as JSON on each
 * render or message. Both parseParams overloads rewrite the same fields, and updateView then
 * pushes them all onto the edit text. User edits flow back out through the TextWatcher callbacks,
 * which turn each change into keydown, keyup, input and linechange events through sendKeyEvent.
 * Focus and blur messages move focus and the soft keyboard and report matching events. onCreate
 * must run before getView, because the view is only built once the context is known.
 */
package com.alibaba.triver.triver_render.view.input;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.NumberKeyListener;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.engine.api.embedview.IEmbedCallback;
import com.alibaba.ariver.integration.embedview.BaseEmbedView;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * Acts as the text watcher and click listener of the edit text it builds, so edits and taps come
 * back into this object.
 */
public class InputEmbedView extends BaseEmbedView implements TextWatcher, View.OnClickListener, TextView.OnEditorActionListener {
    public static final String TYPE = "input";

    @Override
    public String getType() {
        return TYPE;
    }

    public static final String TAG = "InputEmbed";

    /**
     * Limit for the length filter: 140 unless maxlength is given, and a negative value removes the
     * filter in updateView.
     */
    private int maxLength = 140;
    private boolean focus = true;
    private String returnType = "done";
    private boolean confirmHold = false;
    /**
     * Caret position applied on focus; 0 means the caret is left where it is.
     */
    private int cursor = 0;
    /**
     * Selection bounds applied on focus; -1 on either side means no selection is set.
     */
    private int selectionStart = -1;
    private int selectionEnd = -1;
    private boolean randomNumber = false;
    private boolean controlled = false;
    /**
     * Only the JSON parser sets this, so a view built from the creation map uses "text" until the
     * first render or message.
     */
    private String keyboard = "text";

    /**
     * Mirrors the edit text's content: afterTextChanged writes it on every edit, and updateView
     * compares against it before calling setText.
     */
    private String value;
    private String name;
    private String type;
    private String placeHolderValue;
    private String placeHolderStyle;
    private String placeHolderClass;
    private String placeHolderColor;
    private String color;
    private String backgroundColor;
    private String fontSize;
    private String placeHolderSize;
    private boolean disabled;
    private boolean password;


    private TBEditText editText;

    private Context context;
    /**
     * Last line count reported to the page; it starts at 1, so the first change to any other count
     * sends a linechange event.
     */
    private int lineCount = 1;


    private static final String RETURN_TYPE_KEY = "returnType";

    /**
     * Every key falls back to a default when absent, so each call resets unspecified settings
     * instead of keeping earlier ones. Flags are true only for the string "true" in any case, so
     * "1" or "yes" give false. Example: a maxlength of "abc" makes getIntParam log the parse error
     * and keep 140.
     */
    private void parseParams(Map<String, String> params) {
        if (params == null) {
            return;
        }
        value = params.containsKey("value") ? params.get("value") : "";
        name = params.containsKey("name") ? params.get("name") : "";
        type = params.containsKey("type") ? params.get("type") : "";
        placeHolderValue = params.containsKey("placeHolderValue") ? params.get("placeHolderValue") : "text";
        placeHolderStyle = params.containsKey("placeHolderStyle") ? params.get("placeHolderStyle") : "";
        placeHolderClass = params.containsKey("placeHolderClass") ? params.get("placeHolderClass") : "";
        returnType = params.containsKey(RETURN_TYPE_KEY) ? params.get(RETURN_TYPE_KEY) : "done";
        placeHolderColor = params.containsKey("placeHolderColor") ? params.get("placeHolderColor") : "";
        color = params.containsKey("color") ? params.get("color") : "";
        backgroundColor = params.containsKey("backgroundColor") ? params.get("backgroundColor") : "";
        fontSize = params.containsKey("fontSize") ? params.get("fontSize") : "";
        placeHolderSize = params.containsKey("placeHolderSize") ? params.get("placeHolderSize") : "";
        password = params.containsKey("password") && params.get("password").equalsIgnoreCase("true");
        disabled = params.containsKey("disabled") && params.get("disabled").equalsIgnoreCase("true");
        focus = params.containsKey("focus") && params.get("focus").equalsIgnoreCase("true");
        confirmHold = params.containsKey("confirmHold") && params.get("confirmHold").equalsIgnoreCase("true");
        randomNumber = params.containsKey("randomNumber") && params.get("randomNumber").equalsIgnoreCase("true");
        controlled = params.containsKey("controlled") && params.get("controlled").equalsIgnoreCase("true");
        maxLength = params.containsKey("maxlength") ? getIntParam(params, "maxlength", 140) : 140;
        cursor = params.containsKey("cursor") ? getIntParam(params, "cursor", 0) : 0;
        selectionStart = params.containsKey("selectionStart") ? getIntParam(params, "selectionStart", -1) : -1;
        selectionEnd = params.containsKey("selectionEnd") ? getIntParam(params, "selectionEnd", -1) : -1;
    }

    /**
     * Follows the map version's rules with these differences: an absent value keeps the current
     * text, type defaults to "text" instead of "", placeHolderValue defaults to "" instead of
     * "text", and keyboard is read as well. Every other field is reset when its key is missing, so
     * a render or message must carry the full set of settings to keep them.
     */
    private void parseParams(JSONObject params) {
        if (params == null) {
            return;
        }
        keyboard = params.containsKey("keyboard") ? params.getString("keyboard") : "text";
        value = params.containsKey("value") ? params.getString("value") : value;
        name = params.containsKey("name") ? params.getString("name") : "";
        type = params.containsKey("type") ? params.getString("type") : "text";
        placeHolderValue = params.containsKey("placeHolderValue") ? params.getString("placeHolderValue") : "";
        placeHolderStyle = params.containsKey("placeHolderStyle") ? params.getString("placeHolderStyle") : "";
        placeHolderClass = params.containsKey("placeHolderClass") ? params.getString("placeHolderClass") : "";
        returnType = params.containsKey(RETURN_TYPE_KEY) ? params.getString(RETURN_TYPE_KEY) : "done";
        placeHolderColor = params.containsKey("placeHolderColor") ? params.getString("placeHolderColor") : "";
        color = params.containsKey("color") ? params.getString("color") : "";
        backgroundColor = params.containsKey("backgroundColor") ? params.getString("backgroundColor") : "";
        fontSize = params.containsKey("fontSize") ? params.getString("fontSize") : "";
        placeHolderSize = params.containsKey("placeHolderSize") ? params.getString("placeHolderSize") : "";
        // fastjson's getString returns the value's text, so both the string "true" and a JSON
        // boolean true count as set.
        password = params.containsKey("password") && params.getString("password").equalsIgnoreCase("true");
        disabled = params.containsKey("disabled") && params.getString("disabled").equalsIgnoreCase("true");
        focus = params.containsKey("focus") && params.getString("focus").equalsIgnoreCase("true");
        confirmHold = params.containsKey("confirmHold") && params.getString("confirmHold").equalsIgnoreCase("true");
        randomNumber = params.containsKey("randomNumber") && params.getString("randomNumber").equalsIgnoreCase("true");
        controlled = params.containsKey("controlled") && params.getString("controlled").equalsIgnoreCase("true");
        maxLength = params.containsKey("maxlength") ? getIntParam(params, "maxlength", 140) : 140;
        cursor = params.containsKey("cursor") ? getIntParam(params, "cursor", 0) : 0;
        selectionStart = params.containsKey("selectionStart") ? getIntParam(params, "selectionStart", -1) : -1;
        selectionEnd = params.containsKey("selectionEnd") ? getIntParam(params, "selectionEnd", -1) : -1;
    }

    /**
     * Parses in base 10. A missing key (null), an empty string or non-numeric text is logged and
     * the default returned: "12" gives 12, while "12.5" gives the default.
     */
    private int getIntParam(Map<String, String> params, String key, int defaultValue) {
        int returnValue = defaultValue;
        try {
            returnValue = Integer.parseInt(params.get(key), 10);
        } catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));
        }
        return returnValue;
    }

    /**
     * JSON numbers work too because getString returns their decimal text, e.g. 20 becomes "20".
     */
    private int getIntParam(JSONObject params, String key, int defaultValue) {
        int returnValue = defaultValue;
        try {
            returnValue = Integer.parseInt(params.getString(key), 10);
        } catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));
        }
        return returnValue;
    }

    /**
     * Drops the last two characters as a unit suffix and parses the rest, so "16px" gives 16.
     * Strings of two characters or fewer, and text such as "large" that fails to parse, give 18;
     * updateTextSize treats the result as sp.
     */
    private float parseFontSize(String fontSize) {
        float result = 18f;
        try {
            if (!TextUtils.isEmpty(fontSize) && fontSize.length() > 2) {
                result = Float.parseFloat(fontSize.substring(0, fontSize.length() - 2));
            }
        } catch (Exception exception) {
            RVLogger.w(Log.getStackTraceString(exception));
        }
        return result;
    }

    /**
     * Reads only rgb(r,g,b) and rgba(r,g,b,a) with integer parts; anything else, hex strings
     * included, keeps the default. Alpha is an integer from 0 to 255, so "rgba(255,0,0,128)" gives
     * half-transparent red, while "rgba(255,0,0,0.5)" makes parseInt throw and returns the
     * default. Spaces after commas also throw, so "rgb(255, 0, 0)" returns the default.
     */
    private int parseColor(String color, int defaultValue) {
        int result = defaultValue;
        try {
            if (!TextUtils.isEmpty(color)) {
                // rgba is tested first because it also starts with rgb.
                if (color.startsWith("rgba")) {
                    int start = color.indexOf('(');
                    int end = color.lastIndexOf(')');
                    if (start != -1 && end != -1 && end > start) {
                        String id = color.substring(start + 1, end);
                        String[] items = id.split(",");
                        if (items.length == 4) {
                            int r = Integer.parseInt(items[0]);
                            int g = Integer.parseInt(items[1]);
                            int b = Integer.parseInt(items[2]);
                            int a = Integer.parseInt(items[3]);
                            result = Color.argb(a, r, g, b);
                        }
                    }
                } else if (color.startsWith("rgb")) {
                    int start = color.indexOf('(');
                    int end = color.lastIndexOf(')');
                    if (start != -1 && end != -1 && end > start) {
                        String id = color.substring(start + 1, end);
                        String[] items = id.split(",");
                        if (items.length == 3) {
                            int r = Integer.parseInt(items[0]);
                            int g = Integer.parseInt(items[1]);
                            int b = Integer.parseInt(items[2]);
                            result = Color.rgb(r, g, b);
                        }
                    }
                } else {
                    RVLogger.e(TAG, "Parse unsupported color string : " + color);
                }
            }
        } catch (Exception exception) {
            RVLogger.w(Log.getStackTraceString(exception));
            RVLogger.e(TAG, "Parse color exception happened : " + exception.getMessage());
        }
        return result;
    }

    /**
     * Acts only when the field lacks focus, so repeated calls or clicks send no duplicate focus
     * events. Focusability is forced on because updateView turns it off when focus is false.
     * Cursor and then selection are restored after requestFocus, so a valid selection overrides
     * the caret. The event uses KEYCODE_UNKNOWN (0) as both code and key string.
     */
    private void focus() {
        if (editText != null && !editText.hasFocus()) {
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            // Uses the context captured in onCreate.
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(editText, 0);
            restoreCursor();
            restoreSelection();
            sendKeyEvent("focus", KeyEvent.KEYCODE_UNKNOWN, String.valueOf(KeyEvent.KEYCODE_UNKNOWN), "");
        }
    }

    /**
     * Counterpart of focus that acts only while focused. The keyboard is hidden through the app
     * context's input method service; a failure there is logged and the blur event is still sent.
     * The key string is "r" when isConfirm is set and "0" otherwise.
     */
    private void blur(boolean isConfirm) {
        if (editText != null && editText.hasFocus()) {
            editText.clearFocus();
            try {
                if (mOuterApp != null && mOuterApp.getAppContext() != null) {
                    InputMethodManager imm = (InputMethodManager)
                            mOuterApp.getAppContext().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                }
            } catch (Exception exception) {
                RVLogger.w(Log.getStackTraceString(exception));
            }
            sendKeyEvent("blur", KeyEvent.KEYCODE_UNKNOWN, isConfirm ? "r" : String.valueOf(KeyEvent.KEYCODE_UNKNOWN), "");
        }
    }

    /**
     * Cursor 0 is skipped, and the position must lie strictly inside the text: for "hello" (length
     * 5), cursor 3 puts the caret after "hel", while 5 or more does nothing.
     */
    private void restoreCursor() {
        if (cursor > 0 && cursor < editText.getText().length()) {
            editText.setSelection(cursor);
        }
    }

    /**
     * Both bounds must be set and below the text length: with "hello", 1 and 3 select "el", while
     * an end of 5 skips the call.
     */
    private void restoreSelection() {
        if (selectionStart != -1 && selectionStart < editText.getText().length()
                && selectionEnd != -1 && selectionEnd < editText.getText().length()) {
            editText.setSelection(selectionStart, selectionEnd);
        }
    }



    /**
     * Only captures the context and reads the creation map; the view itself is built later in
     * getView.
     */
    @Override
    public void onCreate(Map<String, String> params) {
        super.onCreate(params);
        if (mOuterApp != null && mOuterApp.getAppContext() != null) {
            context = mOuterApp.getAppContext().getContext();
        }
        parseParams(params);
    }

    @Override
    public View getView(int width, int height, String key, String functionProvider, Map<String, String> params) {
        log(params.toString());
        parseParams(params);
        if (context != null) {
            editText = new TBEditText(context);
            editText.setWidth(width);
            editText.setHeight(height);
            updateView();
            editText.addTextChangedListener(this);
            return editText;
        }
        return null;
    }

    /**
     * Runs on creation and on every render and sets each property from the current fields, so a
     * render that omits a key returns that property to the default chosen by parseParams.
     */
    private void updateView() {
        if (this.editText == null)
            return;

        this.editText.setPadding(0, 0, 0, 0);
        this.editText.setMaxLines(1);

        updateInputType();


        // The text is set only when it differs from value, which follows the user's edits, so a
        // render keeps the typed text and the cursor.
        if (!TextUtils.equals(this.editText.getText().toString(), value)) {
            this.editText.setText(value);
        }
        this.editText.setHint(placeHolderValue);

        // A disabled field also loses its click listener, so taps never reach focus.
        if (disabled) {
            this.editText.setEnabled(false);
            this.editText.setOnClickListener(null);
        } else {
            this.editText.setEnabled(true);
            this.editText.setOnClickListener(this);
        }
        // Fresh filter each time, so a changed maxlength takes effect; a negative value lifts the
        // limit.
        this.editText.setFilters(maxLength < 0 ? new InputFilter[0] : new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        this.editText.setFocusable(focus);

        updateColors();
        updateTextSize();

        updateImeOptions();

        // Replaces the previous listener on each update. Closing the keyboard with back only
        // clears focus here and sends no blur event.
        this.editText.setKeyBordHideListener(new TBEditText.KeyboardHideListener() {
            @Override
            public void onKeyboardHide() {
                editText.clearFocus();
            }
        });
    }

    /**
     * The IME action changes only when type is "text" in any case. The map parser defaults type to
     * "", so a view built from the creation map keeps the system default action until a render
     * sets type. An unlisted returnType also leaves the action unchanged.
     */
    private void updateImeOptions() {
        if (returnType == null)
            return;

        if (!"text".equalsIgnoreCase(this.type)) {
            return;
        }

        switch (returnType) {
            case "done":
                this.editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                break;
            case "go":
                this.editText.setImeOptions(EditorInfo.IME_ACTION_GO);
                break;
            case "next":
                this.editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                break;
            case "search":
                this.editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
                break;
            case "send":
                this.editText.setImeOptions(EditorInfo.IME_ACTION_SEND);
                break;
        }
    }

    /**
     * Only the main font size reaches the view, sized in sp with 18 as the fallback.
     */
    private void updateTextSize() {
        float mainSize = parseFontSize(this.fontSize);
        parseFontSize(this.placeHolderSize);
        this.editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, mainSize);
    }

    /**
     * A missing or unparsable color gives a white background and black text and hint.
     */
    private void updateColors() {
        int backColor = parseColor(this.backgroundColor, Color.rgb(0xff, 0xff, 0xff));
        int hintColor = parseColor(this.placeHolderColor, Color.rgb(0x00, 0x00, 0x00));
        int textColor = parseColor(this.color, Color.rgb(0x00, 0x00, 0x00));

        this.editText.setHintTextColor(hintColor);
        this.editText.setTextColor(textColor);
        this.editText.setBackgroundColor(backColor);
    }

    /**
     * Password takes precedence over keyboard. An empty or unlisted keyboard leaves the previous
     * input type and key listener in place.
     */
    private void updateInputType() {
        // The password variation is set together with the text class.
        if (password) {
            this.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            if (!TextUtils.isEmpty(this.keyboard)) {
                switch (this.keyboard) {
                    // Sets a number input type, then a raw phone type, then a key listener limited
                    // to digits and '.', so keys such as "-" or "," are refused.
                    case "digit":
                    case "number":
                    case "numberpad":
                        this.editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                        this.editText.setRawInputType(InputType.TYPE_CLASS_PHONE);
                        this.editText.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
                        break;
                    case "idcard":
                    case "idcardpad":
                        // Accepts digits and X in either case while reporting a plain text input
                        // type to the keyboard.
                        this.editText.setKeyListener(new NumberKeyListener() {
                            @Override
                            protected char[] getAcceptedChars() {
                                return "0123456789Xx".toCharArray();
                            }

                            @Override
                            public int getInputType() {
                                return InputType.TYPE_CLASS_TEXT;
                            }
                        });
                        break;
                    case "text":
                        this.editText.setInputType(InputType.TYPE_CLASS_TEXT);
                        break;
                }
            }
        }
    }

    @Override
    public void onReceivedMessage(String action, JSONObject params, BridgeCallback callback) {
        log("action is " + action);
        if (TextUtils.isEmpty(action)) {
            return;
        }
        
        parseParams(params);

        if (action.equalsIgnoreCase("focus")) {
            focus();
        } else if (action.equalsIgnoreCase("blur")) {
            blur(false);
        }

        JSONObject resultObject = new JSONObject();
        resultObject.put("success", "true");
        callback.sendJSONResponse(resultObject);
    }

    @Override
    public void onReceivedRender(JSONObject renderData, BridgeCallback callback) {
        log("onReceiveRender : " + renderData);
        parseParams(renderData);
        updateView();
    }

    @Override
    public void onEmbedViewVisibilityChanged(int visibility) {

    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onWebViewResume() {
        log("Resume");
    }

    @Override
    public void onWebViewPause() {
        log("Pause");
    }

    @Override
    public void onAttachedToWebView() {
        log("attached");
    }

    @Override
    public void onDetachedToWebView() {
        log("detached");
    }

    @Override
    public void onClick(View v) {
        focus();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
            String value = s.toString();
            int keyCode = -1;
            String strKey = "";
            if (count == 0) {
                // key code of the delete key as seen by the page
                keyCode = 46;
                sendKeyEvent("keydown", keyCode, strKey, "");
                sendKeyEvent("keyup", keyCode, strKey, "");
                sendKeyEvent("input", keyCode, strKey, "");
            } else if (count == 1) {
                char word = value.charAt(start);
                if (word == '.') {
                    // key code of the period key as seen by the page
                    keyCode = 190;
                }
                strKey = String.valueOf(word);
                sendKeyEvent("keydown", keyCode, strKey, "");
                sendKeyEvent("keyup", keyCode, strKey, "");
                sendKeyEvent("input", keyCode, strKey, "");
            } else if (count > 1) {
                strKey = value.substring(start, start + count);
                sendKeyEvent("input", keyCode, strKey, "");
            }
            // Checked on every change; the linechange event carries the new count and the view
            // height as JSON text in extData.
            if (this.editText != null && this.lineCount != this.editText.getLineCount()) {
                JSONObject jsonObject = new JSONObject();
                this.lineCount = this.editText.getLineCount();
                jsonObject.put("lineCount", this.lineCount);
                jsonObject.put("height", this.editText.getHeight());
                sendKeyEvent("linechange", keyCode, strKey, jsonObject.toString());
            }
        } catch (Exception exception) {
            RVLogger.w(Log.getStackTraceString(exception));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        value = s.toString();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return false;
    }

    /**
     * Each event carries the current text, the view id and the type "input"; the page's response
     * is ignored. The callers here run only while editText exists.
     */
    public void sendKeyEvent(String type, int keyCode, String strKey, String eventData) {
        if (TextUtils.isEmpty(type)) {
            return;
        }
        JSONObject event = new JSONObject();
        event.put("keyCode", keyCode);
        event.put("strKey", strKey);
        event.put("extData", eventData);
        event.put("value", this.editText.getText().toString());
        event.put("element", mViewId);
        event.put("type", TYPE);
        super.sendEvent(type, event, new IEmbedCallback() {
            @Override
            public void onResponse(JSONObject result) {

            }
        });
    }

    @Override
    public Bitmap getSnapshot() {
        return null;
    }

    /**
     * All logging goes out at error level under the InputEmbed tag.
     */
    private void log(String msg) {
        RVLogger.e(TAG, msg);
    }
}
