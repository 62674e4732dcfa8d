/*
 * Turns an image reference from a mini-app into a Bitmap. getResourceType classifies the URL
 * against the app's onlineHost start parameter. loadBitmap sends online and base64 URLs to the
 * IImageProxy loader and everything else to loadResourceBitmap, which resolves the path against
 * onlineHost and reads the bytes through the ResourceLoadPoint extension. Results reach
 * ImageCallback at once for internal resources and from the proxy's listener otherwise.
 */
package com.alibaba.triver.triver_render.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.engine.api.extensions.resources.model.ResourceLoadContext;
import com.alibaba.ariver.engine.api.resources.Resource;
import com.alibaba.ariver.engine.api.resources.ResourceLoadPoint;
import com.alibaba.ariver.kernel.api.extension.ExtensionPoint;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.BundleUtils;
import com.alibaba.ariver.kernel.common.utils.FileUtils;
import com.alibaba.ariver.kernel.common.utils.ImageUtil;
import com.alibaba.triver.kit.api.proxy.IImageProxy;

public class ResourceUtils {

    public enum ResourceType {
        ONLINE,BASE64, INTERNAL
    }
    public static abstract class ImageCallback {

        public abstract void onBitmapLoaded(Bitmap bitmap);
    }

    private ResourceUtils() {
    }


    public static void loadBitmap(App app, String url, @NonNull final ImageCallback callback) {
        // A missing app or an empty url is reported to the callback as null right away rather than
        // ignored.
        if (app == null || url == null || url.isEmpty()) {
            callback.onBitmapLoaded(null);
            return;
        }
        ResourceType resourceType = getResourceType(url, BundleUtils.getString(app.getStartParams(), "onlineHost"));

        if (resourceType != ResourceType.INTERNAL) {
            RVProxy.get(IImageProxy.class).loadImage(url, null, new IImageProxy.ImageListener() {
                @Override
                public void onImageFinish(Drawable drawable) {
                    // A null drawable or one that is not a BitmapDrawable throws here, and the
                    // catch then skips the callback, so the caller hears nothing in that case.
                    try {
                        Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
                        callback.onBitmapLoaded(bitmap);
                    } catch (Throwable e) {
                        // ignore error;
                    }
                }
            });
        } else {
            callback.onBitmapLoaded(loadResourceBitmap(app, url));
        }
    }

    public static Bitmap loadResourceBitmap(App app, String srcUrl) {
        if (app == null || srcUrl == null || srcUrl.isEmpty()) {
            return null;
        }
        String onlineHost = BundleUtils.getString(app.getStartParams(), "onlineHost");
        // Relative paths are joined onto onlineHost, so "img/a.png" becomes
        // FileUtils.combinePath(onlineHost, "img/a.png"); a path already under the host is used as
        // is.
        if (!srcUrl.startsWith(onlineHost)) {
            srcUrl = FileUtils.combinePath(onlineHost, srcUrl);
        }
        Resource resource = ExtensionPoint.as(ResourceLoadPoint.class).node(
                app).create().load(ResourceLoadContext.newBuilder().originUrl(srcUrl).build());
        if (resource != null) {
            byte[] array = resource.getBytes();
            // Decodes the whole byte array; BitmapFactory returns null when the bytes are not a
            // decodable image.
            return BitmapFactory.decodeByteArray(array, 0, array.length);
        }
        return null;
    }

    /**
     * The order of checks matters: a URL under onlineHost is INTERNAL even when it starts with
     * http or https, then http: and https: prefixes are ONLINE, base64 data URLs are BASE64, and
     * anything else, such as a relative path, falls back to INTERNAL.
     */
    public static ResourceType getResourceType(@NonNull String url, String onlineHost) {
        if (url.startsWith(onlineHost)) {
            return ResourceType.INTERNAL;
        }
        if (url.startsWith("https:") || url.startsWith("http:")) {
            return ResourceType.ONLINE;
        }else if (ImageUtil.isBase64Url(url)) {
            return ResourceType.BASE64;
        }
        return ResourceType.INTERNAL;
    }
}
