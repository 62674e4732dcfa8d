/*
 * Compares dotted numeric version strings such as "1.2.10" segment by segment as integers. All
 * three public checks route through parseResult, which returns 1, -1 or 0. The smaller check just
 * swaps its arguments and asks the bigger check.
 */
package com.alibaba.triver.kit.api.utils;

import android.text.TextUtils;

public class VersionCompareUtils {

    /**
     * Results from parseResult: 1 means a is newer, -1 means a is older, 0 means they are equal.
     */
    private static int BIGGER = 1;

    private static int SMALLER = -1;

    private static int SAME = 0;

    /**
     * 版本号是否一样
     */
    public static boolean versionIsSame(String a, String b) {
        // Equal strings, including two nulls, return before any parsing. Otherwise a null or
        // non-numeric segment throws, and unlike the other two checks this one does not catch it.
        if (TextUtils.equals(a, b)) {
            return true;
        }

        int result = parseResult(a, b);
        return result == SAME;
    }

    /**
     * a版本是否比b版本小
     */
    public static boolean aSmallerThanB(String a, String b) {
        boolean result = false;
        // A parse failure is printed and reported as false, so "x" against "1" is neither smaller
        // nor bigger.
        try {
            result = aSmallerThanBInner(a, b);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * a版本是否比b版本大
     */
    public static boolean aBiggerThanB(String a, String b) {
        boolean result = false;
        try {
            result = aBiggerThanBInner(a, b);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static boolean aSmallerThanBInner(String a, String b) {
        // a is smaller than b exactly when b is bigger than a, so the operands are swapped.
        return aBiggerThanBInner(b, a);
    }

    private static boolean aBiggerThanBInner(String a, String b) {
        int result = parseResult(a, b);
        return result == BIGGER;
    }

    private static int parseResult(String a, String b) {
        String[] mstrArray1 = a.split("\\.");
        String[] mstrArray2 = b.split("\\.");

        // Integer parsing makes "1.10" greater than "1.9" and reads "01" as 1.
        if (mstrArray1.length == mstrArray2.length) {
            for (int i = 0; i < mstrArray1.length; ++i) {
                String aa = mstrArray1[i];
                String bb = mstrArray2[i];
                int cc = Integer.parseInt(aa);
                int dd = Integer.parseInt(bb);
                if (cc == dd) {
                    continue;
                } else if (cc > dd) {
                    return BIGGER;// a大
                } else {
                    return SMALLER;// a小
                }
            }
            return SAME;// 相等
        }
        if (mstrArray1.length < mstrArray2.length) {
            for (int i = 0; i < mstrArray1.length; ++i) {
                String aa = mstrArray1[i];
                String bb = mstrArray2[i];
                int cc = Integer.parseInt(aa);
                int dd = Integer.parseInt(bb);
                if (cc == dd) {
                    continue;
                } else if (cc > dd) {
                    return BIGGER;// a大
                } else {
                    return SMALLER;// a小
                }
            }
            // When all of a's segments match, only the last extra segment of b decides: "1.2" vs
            // "1.2.0" is equal, while "1.2" vs "1.2.3" makes a smaller.
            if (Integer.parseInt(mstrArray2[mstrArray2.length - 1]) == 0) {
                return SAME;// 相等
            } else {
                return SMALLER;// a小
            }
        }
        {
            for (int i = 0; i < mstrArray2.length; ++i) {
                String aa = mstrArray1[i];
                String bb = mstrArray2[i];
                int cc = Integer.parseInt(aa);
                int dd = Integer.parseInt(bb);
                if (cc == dd) {
                    continue;
                } else if (cc > dd) {
                    return BIGGER;// a大
                } else {
                    return SMALLER;// a小
                }
            }
            // This mirrors the case above with a as the longer string: "1.2.5" vs "1.2" makes a
            // bigger.
            if (Integer.parseInt(mstrArray1[mstrArray1.length - 1]) == 0) {
                return SAME;// 相等
            } else {
                return BIGGER;// a大
            }
        }
    }
}
