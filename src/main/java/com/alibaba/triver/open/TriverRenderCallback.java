/*
 * Callback for an embedded render: reports success, failure or refresh, and supplies the embed's
 * width and height.
 */
package com.alibaba.triver.open;

import com.alibaba.triver.open.container.OpenEmbedViewHolder;

public interface TriverRenderCallback {
    void onSuccess(OpenEmbedViewHolder embedViewHolder);

    void onFailure(String errCode, String errContent);

    void onRefresh();

    // 获取内嵌的宽
    int getWidth();

    // 获取内嵌的高
    int getHeight();
}
