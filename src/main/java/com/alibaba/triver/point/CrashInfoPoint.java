package com.alibaba.triver.point;

import com.alibaba.ariver.kernel.api.extension.Extension;

/**
 * 当在miniapp中发生crash时，写入ext信息
 */
public interface CrashInfoPoint extends Extension {

    /**
     * 设置模板
     */
    void setTemplateId(String templateId);

    /**
     * 设置脚手架版本
     */
    void setMiniVersion(String miniVersion);
}
