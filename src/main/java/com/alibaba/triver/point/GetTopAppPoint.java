/*
 * Extension point that returns a set of top app entries as strings.
 */
package com.alibaba.triver.point;

import com.alibaba.ariver.kernel.api.extension.Extension;

import java.util.Set;

/**
 * 获取ta的场景小程序的扩展点
 */
public interface GetTopAppPoint extends Extension {
    Set<String> getTopApp();
}
