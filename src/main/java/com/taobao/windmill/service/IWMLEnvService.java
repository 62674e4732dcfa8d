/*
 * Host supplies the current environment as an EnvType and as a name.
 */
package com.taobao.windmill.service;

/**
 * 获取环境信息
 */
public interface IWMLEnvService {
  public static enum EnvType {
    ONLINE("online"),
    PREVIEW("pre"),
    DAILY("test");

    private String name;

    EnvType(String name) {
      this.name = name;
    }

    /**
     * Prints the short name, so PREVIEW shows as pre and DAILY as test.
     */
    @Override
    public String toString() {
      return name;
    }
  }

  /**
   * 获取当前环境类型
   */
  public EnvType getEnvType();

  /**
   * 获取当前环境名称
   */
  public String getEnvName();
}
