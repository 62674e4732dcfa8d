package com.alibaba.ariver.kernel.common.utils;

import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.io.InputStream;

// Stand-in for the mini-app kernel's IOUtils: reads whole streams and assets, closes quietly.
public class IOUtils {

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable ignore) {
            }
        }
    }

    /** All bytes of the stream, which is closed after; null for a null stream or a read error. */
    public static byte[] readToByte(InputStream in) {
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            RVLogger.e("AriverKernel:IOUtils", "read error", e);
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /** The stream read as UTF-8 text and closed; null for a null stream or a read error. */
    public static String read(InputStream in) {
        byte[] bytes = readToByte(in);
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    /** The asset read as UTF-8 text; null when it is missing. */
    public static String readAsset(Resources resources, String assetName) {
        if (resources == null || assetName == null) {
            return null;
        }
        try {
            return read(resources.getAssets().open(assetName));
        } catch (IOException e) {
            return null;
        }
    }

    /** A buffer of at least size bytes (no pool here). */
    public static byte[] getBuf(int size) {
        return new byte[size];
    }

    public static void returnBuf(byte[] buf) {
    }
}
