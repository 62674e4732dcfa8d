/*
 * A method annotation kept at runtime, which AppxJobOrder.before checks on the job's preLoad.
 */
package com.alibaba.triver.kit.api.preload.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a job's preLoad as needing the appx framework: it waits while an {@link AppxJob} runs
 * (see {@link AppxJobOrder}).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface RunningAfterAppxJob {
    /**
     * With value false the mark is ignored, and the job starts without waiting.
     */
    boolean value() default true;
}
