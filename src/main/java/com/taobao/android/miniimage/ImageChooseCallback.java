/*
 * Reports the image chooser's outcome to the script through the adapter. On completion each picked
 * image's path is converted to the script's path form and returned as the apFilePaths array. In
 * Ariver mode the conversion is FileUtils.filePathToApUrl with type "image"; otherwise
 * WMLFileManager's relative path is used. On cancel a USER_CANCELED failure with error code 11 is
 * sent.
 */
package com.taobao.android.miniimage;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.utils.FileUtils;
import com.fentetra.mini_media_common.JSContextAdapter;
import com.taobao.android.pissarro.external.Callback;
import com.taobao.android.pissarro.external.Image;
import com.taobao.windmill.module.base.Status;
import com.taobao.windmill.rt.file.WMLFileManager;

import java.io.Serializable;
import java.util.List;

class ImageChooseCallback implements Callback, Serializable {

    private JSContextAdapter mContext;

    ImageChooseCallback(JSContextAdapter context) {
        this.mContext = context;
    }


    @Override
    public void onComplete(List<Image> list) {
        String apFilePathsKey = "apFilePaths";
        JSONObject outParam = new JSONObject();
        JSONArray wmxFiles = new JSONArray();
        for (Image file : list) {
            String wmxPath;
            if (mContext.isAriverMode()) {
                wmxPath = FileUtils.filePathToApUrl(file.getPath(), "image");
            } else {
                wmxPath = WMLFileManager.getInstance().getRelativePath(file.getPath());
            }
            // Every converted value is added, even null or empty, so the array has one entry per
            // picked image in the order received.
            wmxFiles.add(wmxPath);

        }
        outParam.put(apFilePathsKey, wmxFiles);
        mContext.success(outParam);
    }

    @Override
    public void onCancel() {
        JSONObject outParam = new JSONObject();
        outParam.put("error", ImageBridge.ERROR_CODE_USER_CANCEL_OPERATION);
        mContext.failed(Status.USER_CANCELED, outParam);
    }

}
