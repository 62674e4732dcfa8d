package com.alibaba.ariver.kernel.common.utils;

import android.net.Uri;

// Stand-in for the mini-app kernel's UrlUtils: pieces of page URLs.
public class UrlUtils {

    /** The part after the first '#' ("index.html#pages/a?x=1" gives "pages/a?x=1"); "" when there is none. */
    public static String getHash(String url) {
        if (url == null) {
            return "";
        }
        int index = url.indexOf('#');
        return index < 0 ? "" : url.substring(index + 1);
    }

    /** The url parsed, or null when it is empty or cannot be parsed. */
    public static Uri parseUrl(String url) {
        if (url == null || url.length() == 0) {
            return null;
        }
        try {
            return Uri.parse(url);
        } catch (Exception e) {
            return null;
        }
    }

    /** url resolved against base (an absolute url stays as it is). */
    public static String mergeUrl(String base, String url) {
        try {
            return new java.net.URI(base).resolve(url).toString();
        } catch (Exception e) {
            return url;
        }
    }

    /** The url without its query and hash ("a/b.png?x=1#y" gives "a/b.png"). */
    public static String purifyUrl(String url) {
        if (url == null) {
            return null;
        }
        int end = url.length();
        int query = url.indexOf('?');
        int hash = url.indexOf('#');
        if (query >= 0) {
            end = query;
        }
        if (hash >= 0 && hash < end) {
            end = hash;
        }
        return url.substring(0, end);
    }

    /** url with every character that java.net.URI refuses percent-encoded (UTF-8); reserved ones and '%' stay. */
    public static String encodeOffilineUrlForAuth(String url) {
        if (url == null) {
            return null;
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < url.length(); i += Character.charCount(url.codePointAt(i))) {
            int c = url.codePointAt(i);
            if (c < 128 && (Character.isLetterOrDigit(c) || "-._~:/?#[]@!$&'()*+,;=%".indexOf(c) >= 0)) {
                out.append((char) c);
            } else {
                for (byte b : new String(Character.toChars(c)).getBytes(java.nio.charset.StandardCharsets.UTF_8)) {
                    out.append('%').append(String.format("%02X", b & 0xff));
                }
            }
        }
        return out.toString();
    }
}
