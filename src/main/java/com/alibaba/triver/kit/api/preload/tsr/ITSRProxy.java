/*
 * Declares a pluggable proxy that returns template snapshot data for the given launch parameters
 * and launch URL.
 */
package com.alibaba.triver.kit.api.preload.tsr;

import com.alibaba.ariver.kernel.common.Proxiable;

import java.util.Map;

public interface ITSRProxy extends Proxiable {
    String getTemplateSnapshotData(Map<String, Object> finalLaunchParams, String launchUrl);
}
