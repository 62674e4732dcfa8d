package com.alibaba.ariver.kernel.api.extension.registry;

import java.util.List;

// Stand-in for the mini-app kernel's ExtensionMetaInfo: an extension class (by name) and the points it is registered under.
public class ExtensionMetaInfo {
    public final String bundleName;
    public final String extensionClass;
    public final List<String> filter;

    public ExtensionMetaInfo(String bundleName, String extensionClass, List<String> filter) {
        this.bundleName = bundleName;
        this.extensionClass = extensionClass;
        this.filter = filter;
    }
}
