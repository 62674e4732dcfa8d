package com.alibaba.ariver.commonability.file;

// Stand-in for the kernel file ability's path check (obfuscated name kept as the callers use it).
public class l {
    /** True for a path that climbs out of its directory ("../"), which the file APIs refuse. */
    public static boolean a(String path) {
        return path != null && (path.contains("../") || path.contains("..\\") || path.endsWith(".."));
    }
}
