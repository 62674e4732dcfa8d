/*
 * Receives push messages and, when the switch allows IDE push, opens a URL sent by the
 * mini-program IDE. onData decodes the bytes as JSON, requires a from field equal to miniapp_ide
 * and a non-empty url, then picks the top activity or the application context and asks the router
 * proxy to open the url with a slide animation. Any failure is caught and printed, and the other
 * callbacks do nothing.
 */
package com.alibaba.triver;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.ActivityOptionsCompat;
import android.text.TextUtils;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.orange.TROrangeController;
import com.alibaba.triver.kit.api.proxy.IRouterProxy;
import com.taobao.accs.base.TaoBaseService;

import java.io.Serializable;
import java.lang.ref.WeakReference;

/**
 * 小程序IDE拉起接口
 */
public class TRACCSService extends TaoBaseService implements Serializable {
    //接收消息回调
    @Override
    public void onData(String serviceId, String dataId, String userID, byte[] byteAry, TaoBaseService.ExtraInfo extraInfo) {
        try {
            // The TROrangeController switch is checked before any parsing, so a disabled switch
            // drops every message.
            if (!TROrangeController.enableIDEPush()) {
                return;
            }
            // The bytes are decoded with the platform default charset.
            String message = new String(byteAry);
            if (TextUtils.isEmpty(message)) {
                return;
            }
            JSONObject pushMessage = JSON.parseObject(message);
            // Both keys must be present; a malformed payload throws and is absorbed by the outer
            // catch.
            if (pushMessage == null || !pushMessage.containsKey("from")|| !pushMessage.containsKey("url")) {
                return;
            }
            String from = pushMessage.getString("from");
            if (!TextUtils.equals("miniapp_ide", from)) {
                return;
            }
            String urlString = pushMessage.getString("url");
            if (TextUtils.isEmpty(urlString)) {
                return;
            }
            RVEnvironmentService envService = RVProxy.get(RVEnvironmentService.class);
            if (envService != null) {
                WeakReference<Activity> acRef = envService.getTopActivity();
                Activity act = null;
                Context context = null;
                // An activity context is preferred; when no top activity is alive, the application
                // context is used instead.
                if (acRef != null && acRef.get() != null) {
                    act = acRef.get();
                    context = act;
                } else {
                    context = envService.getApplicationContext();
                }
                ActivityOptionsCompat optionsCompat = ActivityOptionsCompat.makeCustomAnimation(context, R.anim.ariver_fragment_translate_in_left,
                    R.anim.ariver_fragment_translate_out_left);
                // The two slide animations for entry and exit are passed to the router as an
                // options Bundle.
                RVProxy.get(IRouterProxy.class).openURL(context, null, urlString, null, optionsCompat.toBundle());
            }
        } catch (Throwable e) {
            // Errors are only printed, so a bad message never propagates out of onData.
            e.printStackTrace();
        }
    }

    @Override
    public void onBind(String serviceId, int errorCode, ExtraInfo extraInfo) {
    }

    @Override
    public void onUnbind(String serviceId, int errorCode, ExtraInfo extraInfo) {

    }

    @Override
    public void onSendData(String serviceId, String dataId, int errorCode, ExtraInfo extraInfo) {

    }

    @Override
    public void onResponse(String serviceId, String dataId, int errorCode, byte[] data, ExtraInfo extraInfo) {

    }
}
