package com.alibaba.triver.kit.api.proxy;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.kernel.common.Proxiable;

import java.util.Map;

/**
 * Page tracking methods take the page as a plain Object and return a boolean; the performance
 * methods return nothing.
 */
public interface ITriverMonitorProxy extends Proxiable {

    /**
     * 添加数据到性能日志，日志会在记录退出时上报
     *
     * @param app
     * @param key
     * @param value
     */
    public void addData2Performance(App app, String key, String value);

    /**
     * 批量添加数据到性能日志
     *
     * @param app
     * @param key
     * @param values
     */
    public void addDatas2Performance(App app, String key, Map<String, String> values);

    /**
     * 添加事件到性能日志，日志会在记录退出时上报
     *
     * @param app
     * @param event
     * @param first
     */
    public void addEvent2Performance(App app, String event, Map<String, String> first);

    /**
     * 添加时间事件到性能日志，日志会在记录退出时上报
     *
     * @param app
     * @param stage
     */
    public void addStagePerformance(App app, String stage);

    /**
     * Same as the two-argument form, with the caller supplying the timestamp as a long.
     */
    public void addStagePerformance(App app, String stage, long timestamp);


    /**
     * 打印错误性能日志
     *
     * @param bizType 业务类型，必填
     * @param code    错误码，必填
     * @param msg     错误描述，可选
     * @param args    错误日志扩展message的参数，可选
     * @param params  错误日志扩展参数，可选
     */
    void error(String bizType, String code, String msg, Map<String, Object> args, Map<String, Object> params);

    /**
     * 打印页面可见事件
     *
     * @param instance
     */
    boolean pageAppear(Object instance);

    /**
     * 打印页面不可见事件
     *
     * @param instance
     */
    boolean pageDisappear(Object instance);

    /**
     * 跳过页面打点
     *
     * @param instance
     */
    boolean skipPage(Object instance);

    /**
     * 设置页面唯一标识
     *
     * @param instance
     */
    boolean updatePageName(Object instance, String s);

    /**
     * 设置页面 url
     *
     * @param instance
     */
    boolean updatePageUrl(Object instance, String s);

    /**
     * 更新页面扩展日志
     *
     * @param instance
     */
    boolean updatePageProperties(Object instance, Map<String, String> properties);

    /**
     * 更新页面扩展日志
     *
     * @param instance
     */
    boolean updateNextPageProperties(Object instance, Map<String, String> properties);


    /**
     * 设置页面 utparam
     *
     * @param instance
     */
    boolean updatePageUtparam(Object instance, String s);

    /**
     * 设置下一个页面 utparam
     *
     * @param instance
     */
    boolean updateNextPageUtparam(Object instance, String s);

    /**
     * 打印控件点击事件
     *
     * @param controlName
     * @param args
     */
    boolean controlHit(String controlName, Map<String, String> args);

    /**
     * 打印事件
     *
     * @param pageName
     * @param eventId
     * @param arg1
     * @param arg2
     * @param arg3
     * @param args
     */
    boolean customAdvance(String pageName, String eventId, String arg1, String arg2, String arg3, Map<String, String> args);

    /**
     * 打印事件
     *
     * @param pageName
     * @param eventId
     * @param arg1
     * @param arg2
     * @param arg3
     * @param args
     * @param instance
     */
    boolean customAdvance(String pageName, String eventId, String arg1, String arg2, String arg3, Map<String, String> args, Map<String, Object> instance);

}
