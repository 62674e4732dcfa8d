package com.uc.webview.export.extension;

import java.util.Map;

// Stand-in for the UC web core's EmbedViewConfig: the size, id, type and params of an embed tag.
public class EmbedViewConfig {
    public int mWidth;
    public int mHeight;
    public int mEmbedViewID;
    public String mType;
    public boolean mIsCurrentPage;
    @SuppressWarnings("rawtypes")
    public Map mObjectParam;
}
