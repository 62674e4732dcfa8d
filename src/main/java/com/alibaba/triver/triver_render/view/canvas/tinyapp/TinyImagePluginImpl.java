package com.alibaba.triver.triver_render.view.canvas.tinyapp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.proxy.RVResourceManager;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.mobile.tinycanvas.plugin.TinyImageLoadParams;
import com.alibaba.mobile.tinycanvas.plugin.TinyImageLoadResult;
import com.alibaba.mobile.tinycanvas.plugin.TinyImagePlugin;
import com.alibaba.mobile.tinycanvas.session.TinyCanvasSession;
import com.alibaba.mobile.tinycanvas.session.TinyCanvasSessionManager;
import com.alibaba.mobile.tinycanvas.util.TinyLogUtils;
import com.alibaba.triver.kit.api.utils.FileUtils;
import com.alibaba.triver.triver_render.utils.ResourceUtils;
import com.taobao.phenix.intf.Phenix;
import com.taobao.phenix.intf.event.IPhenixListener;
import com.taobao.phenix.intf.event.SuccPhenixEvent;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Map;

public class TinyImagePluginImpl implements TinyImagePlugin {

    /**
     * Paths beginning with this prefix are mapped to local file paths rather than fetched, even
     * though they start with https.
     */
    private final String RESOURCE_URL_PREFIX = "https://resource";

    private final String GCANVAS_DIR = "gcanvas";

    /**
     * Sent under "error" to the save callback when the file step returns false.
     */
    public final int ERROR_CODE_SAVE_FAILED = 13;

    @Override
    public void a(Map<String, Object> parameters, ImageSaveCallback callback) {
        byte[] bytes = (byte[]) parameters.get("bytes");
        String fileName = String.valueOf(System.currentTimeMillis());

        // The page comes from the session's H5_PAGE_REF entry; without it nothing is saved and the
        // callback is never called.
        Page page = findPageBySession((String) parameters.get("sessionId"));
        if(page == null){
            TinyLogUtils.e("saveToTempFilePath page is null");
            return;
        }
        AppModel appModel = page.getApp().getData(AppModel.class);
        // The app's install path is the root, and saved files go into its gcanvas subfolder, which
        // is created on the first save.
        String appRootPath = RVProxy.get(RVResourceManager.class).getInstallPath(appModel);
        File dir = new File(appRootPath, GCANVAS_DIR);
        if (!dir.exists()) {
            dir.mkdir();
        }
        //eg. 1626361577947.img
        File file = new File(dir, fileName + ".img");

        //将文件路径转换为ap格式的url
        String apFilePath = FileUtils.filePathToApUrl(file.getPath(), "image");

        // The boolean from this call decides the reply. True sends both paths, with tempFilePath
        // relative to the install root, such as gcanvas/1626361577947.img. False sends only the
        // error code.
        if (com.alibaba.ariver.commonability.file.f.a(new ByteArrayInputStream(bytes),file)) {
            //返回apFilePath和tempFilePath
            JSONObject ret = new JSONObject();
            ret.put("apFilePath", apFilePath);
            ret.put("tempFilePath", GCANVAS_DIR + "/" + file.getName());
            callback.onSaveComplete(ret);
        } else {
            JSONObject ret = new JSONObject();
            ret.put("error", ERROR_CODE_SAVE_FAILED);
            callback.onSaveComplete(ret);
        }
    }

    @Override
    public void a(TinyImageLoadParams params, ImageLoadCallback callback) {
        TinyLogUtils.i(String.format("ImagePluginImpl loadImage:path=%s,session=%s,extParam=%s", params.path, params.sessionId, params.extParams));
        String path = params.path;

        Page page = null;
        Map<String, Object> extParams = params.extParams;
        // A page passed by the caller under h5pageReference takes priority; the session lookup
        // below is only a fallback.
        if (extParams != null && extParams.containsKey("h5pageReference")) {
            page = (Page) extParams.get("h5pageReference");
        } else {
            TinyLogUtils.e("extParams don't contains h5page");
        }

        if (page == null) {

            TinyLogUtils.i("ImagePluginImpl loadImage:the session id " + params.sessionId);
            page = findPageBySession(params.sessionId);
        }

        if (page == null) {
            TinyLogUtils.e("ImagePluginImpl loadImage:page is null ");
            return;
        }

        // An empty path still gets a callback, with a result built from an empty string and no
        // bitmap. Unlike the later failures, this result does not have success set to false.
        if (TextUtils.isEmpty(path)) {
            TinyLogUtils.i("ImagePluginImpl loadImage fail:path is empty");
            if(callback != null){
                callback.onLoadComplete(new TinyImageLoadResult(""));
            }
            return;
        }

        dispatchLoad(page, path, callback);

    }

    private void dispatchLoad(final Page page, final String path, final ImageLoadCallback callback) {

        if (path.startsWith("apml")) {
            //apml开头的路径使用Phenix加载
            loadWithPhenix(path, callback);

        } else if ((path.indexOf("http://") == 0 || path.indexOf("https://") == 0 || path.indexOf("data:") == 0)
                && path.indexOf(RESOURCE_URL_PREFIX) != 0) {
            loadFromResource(page, path, callback);
        } else {
            loadFromLocalFile(page, path, callback);
        }
    }

    private void loadFromResource(final Page page, final String path, final ImageLoadCallback callback) {

        // The bitmap arrives through a callback rather than as a return value; a null bitmap is
        // reported as a failure with the original path.
        ResourceUtils.loadBitmap(page.getApp(), path, new ResourceUtils.ImageCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                if (bitmap != null) {
                    TinyImageLoadResult result = new TinyImageLoadResult(path, bitmap);
                    callback.onLoadComplete(result);
                } else {
                    notifyLoadFailed(path, callback);
                }
            }
        });
    }

    /**
     * 加载本地图片
     *
     * @param page     h5page
     * @param path     图片路径
     * @param callback 回调
     */
    private void loadFromLocalFile(final Page page, final String path, final ImageLoadCallback callback) {
        Bitmap bitmap = null;
        if (path.indexOf(RESOURCE_URL_PREFIX) == 0) {
            //https://resource 开头的路径先转换为本地文件路径
            String filePath = FileUtils.apUrlToFilePath(path);
            File file = new File(filePath);
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(filePath);
            }
        } else {
            bitmap = ResourceUtils.loadResourceBitmap(page.getApp(), path);
        }
        if (bitmap != null) {
            callback.onLoadComplete(new TinyImageLoadResult(path, bitmap));
        } else {
            notifyLoadFailed(path, callback);
        }
    }

    /**
     * Failure results from the three loaders come through here, keeping the requested url while
     * setting success to false.
     */
    private void notifyLoadFailed(String url, ImageLoadCallback callback) {
        TinyImageLoadResult result = new TinyImageLoadResult(url);
        result.success = false;
        callback.onLoadComplete(result);
    }

    private void loadWithPhenix(final String url, final ImageLoadCallback callback) {
        // The apml url is mapped to a local file path before Phenix loads it.
        String localFilePath = FileUtils.apUrlToFilePath(url);
        Phenix.instance().load(localFilePath).succListener(new IPhenixListener<SuccPhenixEvent>() {
            @Override
            public boolean a(SuccPhenixEvent succPhenixEvent) {
                // A missing drawable or an intermediate event is reported as a failure; only a
                // non-intermediate event that yields a bitmap succeeds.
                if (succPhenixEvent.getDrawable() == null || succPhenixEvent.isIntermediate()) {
                    notifyLoadFailed(url, callback);
                } else {
                    Bitmap bitmap = succPhenixEvent.getDrawable().getBitmap();
                    if (bitmap != null) {
                        TinyImageLoadResult result = new TinyImageLoadResult(url, bitmap);
                        callback.onLoadComplete(result);
                    } else {
                        notifyLoadFailed(url, callback);
                    }
                }
                return false;
            }
        }).fetch();
    }

    private Page findPageBySession(String sessionId) {
        Page h5Page = null;
        // An unknown session id and a session without H5_PAGE_REF both yield null, which both
        // callers treat as having no page.
        TinyCanvasSession canvasSession = TinyCanvasSessionManager.getInstance().getCanvasSession(sessionId);
        if (canvasSession != null) {
            Map<String, Object> sessionData = canvasSession.getSessionData();
            if (sessionData.containsKey("H5_PAGE_REF")) {
                h5Page = (Page) sessionData.get("H5_PAGE_REF");
            }
        }
        return h5Page;
    }
}
