/*
 * A method annotation kept at runtime, which AppxJobOrder reads through reflection on preLoad.
 */
package com.alibaba.triver.kit.api.preload.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a job's preLoad as the one that loads the appx framework; jobs marked
 * {@link RunningAfterAppxJob} wait for it (see {@link AppxJobOrder}).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AppxJob {
    /**
     * A value of false makes the mark count as absent, so the job is not treated as an appx job.
     */
    boolean value() default true;
}
