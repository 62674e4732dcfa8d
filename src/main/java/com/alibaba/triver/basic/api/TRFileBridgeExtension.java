/*
 * Overrides the file bridge's getFileInfo to report a file's size and md5 or sha1 digest, running
 * on the IO executor. The path is read from "filePath", falling back to "apFilePath". Paths that
 * start with the resource url prefix are resolved through resolveLocalPath; other paths go through
 * FileUtils.apUrlToFilePath. Digest and size come from f.u, f.t and f.i. Failures are reported as
 * JSON error codes: 16 for an unsupported algorithm, 12 for a missing file and 17 for a digest
 * failure. Empty paths, or paths rejected by l.a, get INVALID_PARAM instead.
 */
package com.alibaba.triver.basic.api;

import android.text.TextUtils;

import com.alibaba.ariver.commonability.core.util.CommonUtils;
import com.alibaba.ariver.commonability.file.a_2;
import com.alibaba.ariver.commonability.file.f;
import com.alibaba.ariver.commonability.file.jsapi.FileBridgeExtension;
import com.alibaba.ariver.commonability.file.l;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeResponse;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingApiContext;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingCallback;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingRequest;
import com.alibaba.ariver.engine.api.bridge.model.ApiContext;
import com.alibaba.ariver.kernel.api.annotation.ActionFilter;
import com.alibaba.ariver.kernel.api.annotation.Remote;
import com.alibaba.ariver.kernel.api.annotation.ThreadType;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.utils.FileUtils;

import java.io.File;

/**
 * triver file bridge
 */
public class TRFileBridgeExtension extends FileBridgeExtension {

    private static final String TAG = TRFileBridgeExtension.class.getSimpleName();
    private static final String RESOURCE_URL_PREFIX = "https://resource/";

    @Override
    @ActionFilter
    @ThreadType(ExecutorType.IO)
    @Remote
    public void getFileInfo(@BindingApiContext ApiContext apiContext, @BindingRequest JSONObject params, @BindingCallback BridgeCallback callback) {

        // "filePath" takes precedence; "apFilePath" is consulted only when it is empty.
        String apFilePath = CommonUtils.getString(params, "filePath");
        if (TextUtils.isEmpty(apFilePath)) {
            apFilePath = CommonUtils.getString(params, "apFilePath");
        }
        if (TextUtils.isEmpty(apFilePath)) {
            callback.sendBridgeResponse(BridgeResponse.INVALID_PARAM);
            return;
        }
        // A true result from l.a for the path also ends the call with INVALID_PARAM.
        if (l.a(apFilePath)) {
            callback.sendBridgeResponse(BridgeResponse.INVALID_PARAM);
            return;
        }

        String digestAlgorithm = CommonUtils.getString(params, "digestAlgorithm");
        //支持参数 sha1 或 md5，缺省时默认为 md5
        if (TextUtils.isEmpty(digestAlgorithm)) {
            digestAlgorithm = "md5";
        }
        // The comparison is exact and case-sensitive, so "MD5" or "SHA1" is rejected with error
        // 16.
        if (!TextUtils.equals("md5", digestAlgorithm) && !TextUtils.equals("sha1", digestAlgorithm)) {
            JSONObject result = new JSONObject();
            result.put("error", 16);
            result.put("errorMessage", "digestAlgorithm 参数只支持 md5 或 sha1");
            callback.sendJSONResponse(result);
            return;
        }

        String filePath = "";
        try {
            String filePath_2 = CommonUtils.getString(params, "filePath");
            if (!TextUtils.isEmpty(filePath_2)) {
                if (filePath_2.startsWith(RESOURCE_URL_PREFIX)) {
                    // Moves the resource url from "filePath" to "apFilePath" in the caller's
                    // params. resolveLocalPath then finds "filePath" empty and takes its
                    // apFilePath branch through a_2.c.
                    params.remove("filePath");
                    params.put("apFilePath", filePath_2);

                    filePath = resolveLocalPath(params, "filePath");
                } else {
                    filePath = FileUtils.apUrlToFilePath(filePath_2);
                }
            } else {
                String apFilePath_2 = CommonUtils.getString(params, "apFilePath");
                if (!TextUtils.isEmpty(apFilePath_2)) {
                    if (apFilePath_2.startsWith(RESOURCE_URL_PREFIX)) {
                        // This branch is reached only when "filePath" is empty, so
                        // resolveLocalPath falls back to "apFilePath" here without any key moving.
                        filePath = resolveLocalPath(params, "filePath");
                    } else {
                        filePath = FileUtils.apUrlToFilePath(apFilePath_2);
                    }
                }
            }

            // resolveLocalPath can return null, and TextUtils.isEmpty treats null as empty, so an
            // unresolved resource url ends up as error 12.
            if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
                JSONObject result = new JSONObject();
                //文件不存在
                result.put("error", 12);
                result.put("errorMessage", "文件不存在");
                callback.sendJSONResponse(result);
                return;
            }

        } catch (Exception e) {
            RVLogger.d(TAG, "getFileInfo exception" + e.toString());
            // An exception ends the call without sending any response.
            return;
        }
        String digest = null;

        // The earlier check guarantees digestAlgorithm is exactly "md5" or "sha1", so exactly one
        // of these branches runs.
        if ("md5".equals(digestAlgorithm)) {
            digest = f.u(filePath);
        } else if ("sha1".equals(digestAlgorithm)) {
            digest = f.t(filePath);
        }

        JSONObject result = new JSONObject();
        if (TextUtils.isEmpty(digest)) {
            //计算文件摘要信息错误
            result.put("error", 17);
            result.put("errorMessage", "计算文件摘要信息错误");
        } else {
            // The size is read only after a digest succeeded, so an error response never carries a
            // size.
            long fileSize = f.i(filePath);
            result.put("size", fileSize);
            result.put("digest", digest);
        }
        callback.sendJSONResponse(result);
        RVLogger.d(TAG, "getFileInfo...");

    }

    private String resolveLocalPath(JSONObject params, String key) {
        String filePath = CommonUtils.getString(params, key);

        if (TextUtils.isEmpty(filePath)) {
            filePath = CommonUtils.getString(params, "apFilePath");
            if (!TextUtils.isEmpty(filePath)) {
                filePath = a_2.c(filePath);
            }
        }
        if (!TextUtils.isEmpty(filePath) && filePath.startsWith("file://")) {
            filePath = filePath.replaceAll("file://", "");
        }
        return !TextUtils.isEmpty(filePath) && f.e(filePath) ? filePath : null;
    }

}
