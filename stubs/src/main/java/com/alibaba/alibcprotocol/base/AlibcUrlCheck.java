package com.alibaba.alibcprotocol.base;

import java.util.regex.Pattern;

// Stand-in for the Baichuan protocol's AlibcUrlCheck: whether a URL matches one of a list of regular expressions.
public class AlibcUrlCheck {
    public static boolean regularCheck(String[] patterns, String url) {
        if (patterns == null || url == null) {
            return false;
        }
        for (String pattern : patterns) {
            if (Pattern.compile(pattern).matcher(url).matches()) {
                return true;
            }
        }
        return false;
    }
}
