/*
 * Turns a prefetch config into a task by its "type" field. "mtop", "image" and "http" each map the
 * whole JSON object onto their context class and build the matching task. An unknown type returns
 * null, and so does a null config or type, which makes the switch throw. A failed conversion also
 * returns null, since every throw is swallowed.
 */
package com.alibaba.triver.open.prefetch.task;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.open.prefetch.PrefectchCallback;
import com.alibaba.triver.open.prefetch.context.HttpPrefetchContext;
import com.alibaba.triver.open.prefetch.context.ImagePrefetchContext;
import com.alibaba.triver.open.prefetch.context.MtopPrefetchContext;

public class PrefetchTaskFactory {
    
    public static PrefetchTask create(String url, JSONObject pre, PrefectchCallback callback) {
        try {
            switch (pre.getString("type")) {
                case "mtop":
                    MtopPrefetchContext mtopContext = JSON.toJavaObject(pre, MtopPrefetchContext.class);
                    if (mtopContext != null) {
                        return new MtopPrefetchTask(mtopContext, callback);
                    }
                    break;
                case "image":
                    ImagePrefetchContext imageContext = JSON.toJavaObject(pre, ImagePrefetchContext.class);
                    if (imageContext != null) {
                        return new ImagePrefetchTask(imageContext, callback);
                    }
                    break;
                case "http":
                    HttpPrefetchContext httpPrefetchContext = JSON.toJavaObject(pre, HttpPrefetchContext.class);
                    if (httpPrefetchContext != null) {
                        return new HttpPrefetchTask(httpPrefetchContext, callback);
                    }
                // The http case falls through to an empty default, which ends the same way as a
                // break.
                default:
            }
        } catch (Throwable e) {
            // do nothing
        }
        
        return null;
    }
    
}
