/*
 * Dark-mode hooks: checks whether dark mode is on for a context, recolors a color by its role, and
 * switches automatic or forced dark handling for dialogs.
 */
package com.alibaba.triver.kit.api.proxy;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.ColorInt;
import android.view.View;

import com.alibaba.ariver.kernel.common.Proxiable;

public interface IDarkModeProxy extends Proxiable {
    /**
     * Role codes to pass as the type argument of transformColor.
     */
    int FOREGROUND_TEXT = 1;
    int FOREGROUND_DRAWABLE = 2;
    int BACKGROUND = 3;

    boolean isDarkModeEnable(Context context);

    @ColorInt
    int transformColor(int type, @ColorInt int color);

    void enableAutoDark(Dialog dialog);

    void disableForceDark(View dialogWindow);
}
