/*
 * Shares content described by a ShareInfo from a page and reports progress through IShareListener.
 * The constants name a broadcast action and two key names.
 */
package com.alibaba.triver.kit.api.proxy;

import android.content.Context;

import com.alibaba.ariver.kernel.api.annotation.DefaultImpl;
import com.alibaba.ariver.kernel.common.Proxiable;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.Page;

@DefaultImpl("com.alibaba.triver.kit.api.proxy.impl.DefaultShareProxyImpl")
public interface IShareProxy extends Proxiable {

    String ACTION_ON_SHARE = "com.taobao.triver.api.taobao.onShare.Broadcast";
    String RESULT_CODE = "result_code";
    String APP_ID = "app_id";

    /**
     * onShare and onShareFinish report progress and the final success flag; onFail gives a numeric
     * code and a reason.
     */
    interface IShareListener {
        void onShare();
        void onShareFinish(boolean success);
        void onFail(int code, String reason);
    }

    void share(Context context, Page page, ShareInfo shareInfo, IShareListener shareListener);

    /**
     * Plain mutable bag of share fields that the caller fills before calling share.
     */
    class ShareInfo {
        public String bizCode;
        public String bgImgUrl;
        public String imageUrl;
        public String shareType;
        public String content;
        public String title;
        public String desc;
        public String url;
        public String path;
        public JSONArray targets;
        public JSONObject extraParams;
        public String originFrom;

        public static final int FROM_FRAME = 1;
        public static final int FROM_API = 2;

        /**
         * Stays 0 unless the caller sets it to FROM_FRAME (1) or FROM_API (2).
         */
        public int from = 0;
    }
}
