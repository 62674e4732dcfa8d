package com.alibaba.ariver.commonability.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

// Stand-in for the kernel file ability's file helpers (obfuscated name kept as the callers use it):
// existence, size and md5/sha1 digests of a local file.
public class f {
    /** Writes the stream into file (replacing it) and closes the stream; false when it cannot be written. */
    public static boolean a(InputStream in, File file) {
        java.io.OutputStream out = null;
        try {
            out = new java.io.FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (java.io.IOException e) {
            return false;
        } finally {
            try {
                in.close();
                if (out != null) {
                    out.close();
                }
            } catch (java.io.IOException e) {
                // closed
            }
        }
    }

    public static boolean e(String path) {
        return path != null && new File(path).exists();
    }

    /** Size in bytes, 0 for a missing file. */
    public static long i(String path) {
        return path == null ? 0 : new File(path).length();
    }

    /** Lower-case hex MD5 of the file, null when it cannot be read. */
    public static String u(String path) {
        return digest(path, "MD5");
    }

    /** Lower-case hex SHA-1 of the file, null when it cannot be read. */
    public static String t(String path) {
        return digest(path, "SHA-1");
    }

    private static String digest(String path, String algorithm) {
        if (!e(path)) {
            return null;
        }
        InputStream in = null;
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            in = new FileInputStream(path);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                md.update(buffer, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignore) {
                }
            }
        }
    }
}
