/*
 * Collects one page's performance data in a single map of named long values. markTime records
 * elapsed time against a start point on the uptime clock. markPageLoaded and markInteractable
 * store values as given, and the setters store counts such as average FPS, oversize images and DOM
 * depth. The identity strings (app, page, template, version, url, session) sit beside the map but
 * are not part of toJson's output. Frame intervals live in their own list and are only averaged,
 * never written to the map.
 */
package com.taobao.windmill.bridge;

import android.os.SystemClock;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 性能指标
 */
public class PerfMetrics {
  // 时间记账簿
  private Map<String, Long> timestamps = new ConcurrentHashMap<>();

  // 帧间隔列表
  private List<Long> frameIntervals = new ArrayList<>();

  /**
   * Reference point in SystemClock.uptimeMillis milliseconds that markTime subtracts, so a value
   * given through setStartTime must come from the same clock.
   */
  private long startTime = 0;

  /**
   * Wall-clock time at construction; stays 0 when the PerfMetrics(long) constructor is used.
   */
  private long wallStartTime = 0;

  /**
   * 性能指标常量
   */
  // 页面开始时点
  public static final String PAGE_START_KEY = "pageStart";

  // 应用关闭时点(后台时点）
  public static final String PAGE_CLOSED_KEY = "pageClosed";

  // 初始化Runtime时点
  public static final String INIT_TIME_KEY = "initTime";

  // 应用启动开始时点
  public static final String LAUNCH_START_KEY = "launchStart";

  // Runtime准备好时点
  public static final String RUNTIME_READY_KEY = "runtimeReady";

  // Worker加载完成时点
  public static final String WORKER_LOADED_KEY = "workerLoaded";

  // Worker执行完时点
  public static final String WORKER_COMPLETE_KEY = "workerComplete";

  // Worker准备好时点
  public static final String WORKER_READY_KEY = "workerReady";

  // Storage加载开始时点
  public static final String STORAGE_LOADING_KEY = "storageLoading";

  // Storage加载完成时点
  public static final String STORAGE_LOADED_KEY = "storageLoaded";

  // App加载完成时点
  public static final String APP_LOADED_KEY = "appLoaded";

  // App JS加载完成时点
  public static final String APP_JS_LOADED_KEY = "appJSLoaded";

  // App激活时点
  public static final String APP_ACTIVATED_KEY = "appActivated";

  // App启动中完成时点
  public static final String APP_ACTIVATING_KEY = "appActivating";

  // App启动时长
  public static final String APP_LAUNCH_TIME_KEY = "appLaunchTime";

  // 页面文件加载完成时点
  public static final String PAGE_FILE_LOADED_KEY = "pageFileLoaded";

  // createPage开始时点
  public static final String CREATE_PAGE_START_KEY = "createPageStart";

  // createPage结束时点
  public static final String CREATE_PAGE_END_KEY = "createPageEnd";

  // 页面显示时点(createPage后）
  public static final String PAGE_SHOWN_KEY = "pageShown";

  // 创建视图开始时点
  public static final String CREATE_VIEW_START_KEY = "createViewStart";

  // 创建视图结束时点
  public static final String CREATE_VIEW_END_KEY = "createViewEnd";

  // 客户端收到DOM前置事件时点
  public static final String DOM_LOADING_KEY = "domLoading";

  // 客户端收到DOM CONTENT LOADED事件时点
  public static final String DOM_LOADED_KEY = "domLoaded";

  // 最大DOM深度
  public static final String MAX_DOM_DEEP_KEY = "maxDOMDeep";

  // 页面加载完时点(耗时）
  public static final String PAGE_LOADED_KEY = "pageLoaded";

  // 页面完成时点
  public static final String ALL_FINISHED_KEY = "allFinished";

  // 页面page id
  public static final String WML_ID_KEY = "wmlId";

  // 页面模板Id
  public static final String WML_TEMPLATE_ID_KEY = "wmlTemplateId";

  // 页面模型版本
  public static final String WML_VERSION_KEY = "wmlVersion";

  // http 加载文件 url
  public static final String URL_KEY = "url";

  // 状态
  public static final String STATUS_KEY = "status";

  // 出错信息
  public static final String ERROR_MSG_KEY = "errorMsg";

  // 上行耗时
  public static final String UP_STREAM_KEY = "upStream";

  // 下行耗时
  public static final String DOWN_STREAM_KEY = "downStream";

  // 平均帧率
  public static final String AVG_FPS_KEY = "avgFPS";

  // 消息总耗时
  public static final String MESSAGE_COST_KEY = "messageCost";

  // 超大图数量
  public static final String OVERSIZE_IMG_KEY = "oversizeImg";

  // 本地存储
  public static final String STORAGE_KEY = "storage";

  // 渲染器
  public static final String RENDERER_KEY = "renderer";

  public static final String WML_LAUNCH_ID_KEY = "wmlLaunchId";
  public static final String WML_PAGE_ID_KEY = "wmlPageId";
  public static final String INTERACTABLE_KEY = "interactable";
  public static final String INIT_TIME_CURRENT_KEY = "initTimeCurrent";
  public static final String PAGE_FILE_LOADED_FROM_FILE_KEY = "pageFileLoadedFromFile";
  public static final String PAGE_FILE_LOADED_LAUNCH_READY_KEY = "pageFileLoadedLaunchReady";
  public static final String UCT2_KEY = "uct2";

  private String appId;
  private String pageId;
  private String templateId;
  private String version;
  private String url;
  private String sessionId;

  /**
   * Sets only the uptime reference: no map entry is written and wallStartTime stays 0.
   */
  public PerfMetrics(long startTime) {
    this.startTime = startTime;
  }

  public PerfMetrics() {
    this.startTime = SystemClock.uptimeMillis();
    this.wallStartTime = System.currentTimeMillis();
    // Stores absolute epoch milliseconds under the same string as INIT_TIME_CURRENT_KEY, unlike
    // the relative values markTime writes.
    timestamps.put("initTimeCurrent", System.currentTimeMillis());
  }

  public void setStartTime(long startTime) {
    this.startTime = startTime;
    // Records the new start under initTime, so the map shows the reference that later markTime
    // values are relative to.
    timestamps.put(INIT_TIME_KEY, this.startTime);
  }

  public long getStartTime() {
    return this.startTime;
  }

  public long getWallStartTime() {
    return this.wallStartTime;
  }

  public void setAppId(String appId) {
    this.appId = appId;
  }

  public void setPageId(String pageId) {
    this.pageId = pageId;
  }

  public void setTemplateId(String templateId) {
    this.templateId = templateId;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public void setSessionId(String sessionId) {
    this.sessionId = sessionId;
  }

  public String getAppId() {
    return this.appId;
  }

  public String getVersion() {
    return this.version;
  }

  public String getPageId() {
    return this.pageId;
  }

  public String getTemplateId() {
    return this.templateId;
  }

  public String getUrl() {
    return this.url;
  }

  public String getSessionId() {
    return this.sessionId;
  }

  /**
   * 记录耗时点(相对startTime), 单位: 毫秒;
   *
   * @param timeName
   *   记录的耗时点名称
   */
  public void markTime(String timeName) {
    // Null or empty names are ignored; ConcurrentHashMap would reject a null key anyway.
    if (TextUtils.isEmpty(timeName)) {
      return;
    }

    long current = SystemClock.uptimeMillis();
    // Only a positive elapsed time is stored, so the mark is dropped if startTime is at or after
    // now. Example: startTime 1000 and uptime 1250 store 250. Marking the same name again
    // overwrites the earlier value.
    if (current > 0 && current > startTime) {
      timestamps.put(timeName, (current - startTime));
    }
  }

  /**
   * 标记页面加载完毕时间点, 单位: 毫秒;
   *
   * @param time
   *   页面加载完毕时间
   */
  public void markPageLoaded(long time) {
    // The value is stored as passed, without subtracting startTime, so its origin is the caller's
    // choice.
    timestamps.put(PAGE_LOADED_KEY, time);
  }

  public void markInteractable(long time) {
    timestamps.put(INTERACTABLE_KEY, time);
  }

  /**
   * 获取已记录的全部耗时点
   */
  public Map<String, Long> getTimings() {
    // Returns the live map, not a copy, so later marks appear in it and writes by callers change
    // what toJson emits.
    return this.timestamps;
  }

  public long getTiming(String key) {
    // A missing key yields 0, so 0 can mean either not recorded or a real zero.
    if (this.timestamps.containsKey(key) && this.timestamps.get(key) != null) {
      return this.timestamps.get(key);
    } else {
      return 0;
    }
  }

  public synchronized void addFrameInterval(long startTime, long endTime) {
    // Only the difference is kept; an endTime before startTime adds a negative interval that still
    // counts in the average.
    frameIntervals.add(endTime - startTime);
  }

  public long getAverageFrameInterval() {
    if (frameIntervals == null || frameIntervals.size() == 0) {
      return 0;
    }

    long total = 0;

    for (Long interval : frameIntervals) {
      total += interval;
    }

    // Integer division truncates: intervals 16, 17 and 17 sum to 50 and average to 16.
    return total / frameIntervals.size();
  }

  public void setAvgFps(long avgFps) {
    // FPS, image count and DOM depth share the timing map, so they appear in toJson beside the
    // timestamps.
    timestamps.put(AVG_FPS_KEY, avgFps);
  }

  public void setOversizeImgCount(long oversizeImgCount) {
    timestamps.put(OVERSIZE_IMG_KEY, oversizeImgCount);
  }

  public void setMaxDomDepth(long maxDomDepth) {
    timestamps.put(MAX_DOM_DEEP_KEY, maxDomDepth);
  }

  public String toJson() {
    try {
      // Any serialisation exception is swallowed, and an empty string is returned instead.
      return JSON.toJSONString(timestamps);
    } catch (Exception e) {
    }

    return "";
  }
}
