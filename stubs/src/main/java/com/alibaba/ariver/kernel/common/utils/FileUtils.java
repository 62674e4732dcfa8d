package com.alibaba.ariver.kernel.common.utils;

import java.io.File;

import java.security.MessageDigest;

// Stand-in for the mini-app kernel's FileUtils: file and digest helpers of the kernel.
public class FileUtils {

    /** The MIME type that the url's file extension names (application/javascript for .js), or null. */
    public static String getMimeType(String url) {
        if (url == null) {
            return null;
        }
        String path = url.split("[?#]")[0];
        int dot = path.lastIndexOf('.');
        String ext = dot >= 0 ? path.substring(dot + 1).toLowerCase() : "";
        if ("js".equals(ext)) {
            return "application/javascript";
        }
        return android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
    }

    /** The MD5 of the UTF-8 bytes of input as 32 lower-case hex digits; null for null. */
    public static String getMD5(String input) {
        if (input == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(input.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** Deletes a file or a directory with everything in it. */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    /** base and path joined by exactly one "/". */
    public static String combinePath(String base, String path) {
        if (base == null || base.isEmpty()) {
            return path;
        }
        if (path == null || path.isEmpty()) {
            return base;
        }
        boolean slashEnd = base.endsWith("/");
        boolean slashStart = path.startsWith("/");
        if (slashEnd && slashStart) {
            return base + path.substring(1);
        }
        return slashEnd || slashStart ? base + path : base + "/" + path;
    }

    /** Makes the file at path (and its folders) unless it is there; true when it exists after. */
    public static boolean create(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        try {
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            return file.exists() || file.createNewFile();
        } catch (Exception e) {
            return false;
        }
    }

    /** The file at path read as UTF-8 text; null when it is missing or unreadable. */
    public static String read(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        try {
            return IOUtils.read(new java.io.FileInputStream(path));
        } catch (Exception e) {
            return null;
        }
    }
}
