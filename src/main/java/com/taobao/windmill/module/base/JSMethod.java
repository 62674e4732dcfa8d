package com.taobao.windmill.module.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 表示这是一个public JSApi方法
 */
@Inherited
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface JSMethod {

  /**
   * 设置为{@code true}时允许在非UI线程/或者串行队列里执行
   */
  boolean threadSafe() default false;

  /**
   * 暴露给js调用的名字
   */
  String value() default DEFAULT_NAME;

  /**
   * 当JSMethod的value()值为default的时候，暴露给js调用的名字NAME为public方法的方法名
   * <p>正确情况下其他值都应是有效的JS命名方式
   */
  public static final String DEFAULT_NAME = "__";
}
