/*
 * Supplies the background drawable for the authorization grant UI, resolved against the given
 * Android context.
 */
package com.alibaba.triver.kit.api.proxy;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.alibaba.ariver.kernel.common.Proxiable;

public interface IAuthUIProxy extends Proxiable {

    Drawable getAuthGrantBgDrawable(Context context);

}
