/*
 * Prefetch context for images, carrying an image URL list on top of the shared PrefetchContext
 * fields.
 */
package com.alibaba.triver.open.prefetch.context;

import java.io.Serializable;
import java.util.List;

public class ImagePrefetchContext extends PrefetchContext implements Serializable {

    public ImageParams params;

    @Override
    public String toString() {
        // A null params prints as "{}" and a null imgUrls list as "[]".
        return super.toString() + ", params="+(params == null ? "{}" : params.toString());
    }

    public static class ImageParams implements Serializable  {
        public List<String> imgUrls;

        @Override
        public String toString() {
            return "imgUrls="+(imgUrls == null ? "[]" : imgUrls.toString());
        }
    }
}
