package com.alibaba.ariver.kernel.common.io;

import com.alibaba.ariver.kernel.common.utils.IOUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

// Stand-in for the mini-app kernel's ZipUtils: unpacks a zip stream into a directory (created only when the stream holds an entry).
public class ZipUtils {
    public static boolean unZip(InputStream in, String destDir) {
        ZipInputStream zin = new ZipInputStream(in);
        try {
            File root = new File(destDir).getCanonicalFile();
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            boolean any = false;
            while ((entry = zin.getNextEntry()) != null) {
                File target = new File(root, entry.getName()).getCanonicalFile();
                if (!target.getPath().startsWith(root.getPath())) {
                    throw new java.io.IOException("entry outside the target: " + entry.getName());
                }
                any = true;
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(target);
                try {
                    int len;
                    while ((len = zin.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    out.close();
                }
            }
            return any;
        } catch (Exception e) {
            RVLogger.e("AriverKernel:ZipUtils", "unzip to " + destDir + " failed", e);
            return false;
        } finally {
            IOUtils.closeQuietly(zin);
        }
    }
}
