/*
 * Shares a page by building one text/plain ACTION_SEND intent from the ShareInfo and opening the
 * system chooser. Success is reported as soon as the chooser starts, not when the user finishes a
 * share.
 */
package com.alibaba.triver.kit.api.proxy.impl;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.triver.kit.api.Page;
import com.alibaba.triver.kit.api.proxy.IShareProxy;

/**
 * The share proxy used when the host sets none: shares the title and the URL of the page as plain
 * text through the system's chooser (ACTION_SEND), the way an Android app shares a link.
 */
public class DefaultShareProxyImpl implements IShareProxy {

    @Override
    public void share(Context context, Page page, ShareInfo shareInfo, IShareListener shareListener) {
        if (context == null || shareInfo == null) {
            if (shareListener != null) {
                shareListener.onFail(-1, "no context to share from");
            }
            return;
        }
        String title = !TextUtils.isEmpty(shareInfo.title) ? shareInfo.title : shareInfo.desc;
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(title)) {
            text.append(title);
        }
        if (!TextUtils.isEmpty(shareInfo.url)) {
            // A space separates the title and the url only when both are present.
            if (text.length() > 0) {
                text.append(' ');
            }
            text.append(shareInfo.url);
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        if (!TextUtils.isEmpty(title)) {
            send.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        Intent chooser = Intent.createChooser(send, title);
        // Starting an activity from a context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK
        // on Android.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            if (shareListener != null) {
                shareListener.onFail(-1, e.getMessage());
            }
            return;
        }
        // onShare and onShareFinish(true) are called together once the chooser has started,
        // because the chooser returns no result.
        if (shareListener != null) {
            shareListener.onShare();
            shareListener.onShareFinish(true);
        }
    }
}
