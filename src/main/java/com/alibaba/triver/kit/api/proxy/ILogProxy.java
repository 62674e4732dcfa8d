/*
 * Uploads a feedback log tagged with a business type, a user nick and a text content.
 */
package com.alibaba.triver.kit.api.proxy;

import android.content.Context;

import com.alibaba.ariver.kernel.common.Proxiable;

public interface ILogProxy extends Proxiable {

    public void uploadFeedBackLog(Context context, String bizType, String nick, String content);
}
