/*
 * Proxy that decides how a mini app launch is handled, each answer taken from the app id and start
 * Uri. It chooses single or multi instance given the active app records, whether a single instance
 * clears the top or starts a new instance, and the maximum instance count.
 */
package com.alibaba.triver.point;

import android.net.Uri;

import com.alibaba.ariver.integration.ipc.server.RVAppRecord;
import com.alibaba.ariver.kernel.common.Proxiable;

import java.util.List;

public interface TriverOpenModeProxy extends Proxiable {
    /**
     * @param startParams: height里面启动参数
     * @param appRecords 当前正在栈前台激活的集合
     */
    OpenMode getOpenMode(String appId, Uri startParams, List<RVAppRecord> appRecords);
    /**
     * @param startParams: height里面启动参数
     */
    SingleMode getSingleMode(String appId, Uri startParams);

    /**
     * 获取最大实例数
     */
    int getMaxInstanceCount(String appId, Uri startParams);

    enum OpenMode {
        SINGLE_INSTANCE, MULTI_INSTANCE
    }

    enum SingleMode {
        CLEAR_TOP, NEW_INSTANCE
    }
}
