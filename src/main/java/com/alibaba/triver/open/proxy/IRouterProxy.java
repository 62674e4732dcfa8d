/*
 * Extends the kit's router proxy with two navigation hooks: returning to the home page and
 * downgrading to a URL with an error code.
 */
package com.alibaba.triver.open.proxy;

import android.content.Context;
import android.os.Bundle;

import com.alibaba.triver.kit.api.Page;

public interface IRouterProxy extends com.alibaba.triver.kit.api.proxy.IRouterProxy {

    void popToHome(Context context, Page page, Bundle intent);

    void downgrade(Context context, Page page, String url, int errorCode);

}
