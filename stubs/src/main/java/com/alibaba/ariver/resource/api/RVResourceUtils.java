package com.alibaba.ariver.resource.api;

// Stand-in for the mini-app kernel's RVResourceUtils: the version comparison of app packages.
public class RVResourceUtils {

    /** Compares dotted versions part by part as numbers ("1.0.10" > "1.0.9"); a missing part counts as 0. */
    public static int compareVersion(String version1, String version2) {
        String[] parts1 = version1 == null ? new String[0] : version1.split("\\.");
        String[] parts2 = version2 == null ? new String[0] : version2.split("\\.");
        for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
            long v1 = i < parts1.length ? toNumber(parts1[i]) : 0;
            long v2 = i < parts2.length ? toNumber(parts2[i]) : 0;
            if (v1 != v2) {
                return v1 < v2 ? -1 : 1;
            }
        }
        return 0;
    }

    private static long toNumber(String part) {
        try {
            return Long.parseLong(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
