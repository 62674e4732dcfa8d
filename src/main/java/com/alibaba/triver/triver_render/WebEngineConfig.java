package com.alibaba.triver.triver_render;

/**
 * Description: Config for WebEngine.
 */
public class WebEngineConfig {
  /**
   * Name string identifying the web engine.
   */
  public static final String WEB_ENGINE_NAME = "TBWebEngine";
}
