package com.alibaba.ariver.app.api;

import android.os.Bundle;

// Stand-in for the mini-app kernel's ParamUtils: drops from a new page's params what belongs to the page it came from.
public class ParamUtils {
    public static void filterCreatePageParams(Bundle params) {
        if (params != null) {
            params.remove("url");
            params.remove("page");
            params.remove("backBehavior");
            params.remove("defaultTitle");
        }
    }
}
