package com.alibaba.ariver.engine.api.bridge.extension.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

// Stand-in for the mini-app kernel's @BindingParam: fills a bridge-method parameter from the call's JSON params (first key present of value/name).
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface BindingParam {
    String[] value() default {};

    String[] name() default {};

    boolean required() default false;

    boolean booleanDefault() default false;

    int intDefault() default 0;

    long longDefault() default 0;

    float floatDefault() default 0;

    double doubleDefault() default 0;

    String stringDefault() default "";
}
