/*
 * startTransaction opens a monitoring transaction for a named point. The returned object collects
 * a name, tags, long and double values, extras and maps, which can be recorded synchronously or
 * asynchronously. It can be paused and resumed, and is closed with end.
 */
package com.taobao.windmill.service;

import java.util.Map;

/**
 * 监控上报服务
 */
public interface MonitorService {

  MonitorTransaction startTransaction(final String monitorPoint);

  interface MonitorTransaction {

    /**
     * 监控事务一些参数的定义
     */
    void setName(final String name);

    void setTag(final String key, final Object value);

    void setLongValue(final String key, final long value);

    void addExtra(final String key, final Object extra);

    void setDoubleValue(final String key, final double value);

    void recordMap(final String name, final Map<String, Object> value);

    /**
     * 异步记录map中的内容
     */
    void recordMapAsync(final String name, final Map<String, Object> value);

    /**
     * 同步记录map中的内容
     */
    void recordMapSync(final String name, final Map<String, Object> value);

    /**
     * 暂停监控
     */
    void pause();

    /**
     * 恢复监控
     */
    void resume();

    /**
     * 标记事务结束
     */
    void end();
  }
}
