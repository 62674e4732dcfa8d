package com.alibaba.ariver.commonability.file;

import com.alibaba.triver.kit.api.utils.FileUtils;

// Stand-in for the kernel file ability's path resolver (obfuscated name kept as the callers use it).
public class a_2 {
    /** The local file path behind a mini-app file url ("https://resource/..." or a plain path). */
    public static String c(String apFilePath) {
        return FileUtils.apUrlToFilePath(apFilePath);
    }
}
