package mtopsdk.common.util;

// Stand-in for the API gateway SDK's StringUtils: the key joining it uses.
public class StringUtils {
    /** a followed by b; a null part counts as "". */
    public static String concatStr(String a, String b) {
        return (a == null ? "" : a) + (b == null ? "" : b);
    }
}
