package com.alibaba.ariver.kernel.common.utils;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

// Stand-in for the kernel's regex helper.
public class PatternUtils {
    /** Whether the whole text matches the regex; a bad regex matches nothing. */
    public static boolean matchRegex(String regex, String text) {
        if (regex == null || text == null) {
            return false;
        }
        try {
            return Pattern.compile(regex).matcher(text).matches();
        } catch (PatternSyntaxException e) {
            return false;
        }
    }
}
