package com.alibaba.ariver.app.api;

// Stand-in for the mini-app kernel's EmbedType: how a page is embedded in another.
public enum EmbedType {
    NO,
    FULL,
    MINI
}
