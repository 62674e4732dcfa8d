package com.alibaba.triver.kit.api.proxy;

import android.content.Context;
import android.view.View;

import com.alibaba.ariver.kernel.common.Proxiable;

import java.util.Map;

/**
 * Proxy for track(UT)
 */
public interface IUserTrackProxy extends Proxiable {

    /**
     * 用户行为打点，这里尽量和原生的打点保持一致，以 control 和 args 的模式
     * Map<String, String> args = new HashMap<>(); //参数必须为 key/value 形式，不能html转义，分组索引暂时约定为 group
     * args.put("group", app.getAppId());
     * args.put("pageName", Page.getPageName();
     * control 最大不能超过30字节
     *
     * @param eventName
     * @param args
     */
    void controlHit(String eventName, Map<String, String> args);

    /**
     * 曝光打点
     *
     * @param view 使用 view 和 tag 的模式打点
     * @param tag  当 view 和 tag 不为空时，使用 view 模式
     * @param seed 唯一的序列号
     * @param args 参数也必须使用 key/value 和 control 模式 key/value
     */
    void setExposureTag(View view, String tag, String seed, Map<String, String> args);

    /**
     * 获取当前机器的唯一标识
     *
     * @param context
     * @return
     */
    String getUtdid(Context context);
}
