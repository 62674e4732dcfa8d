package com.alibaba.ariver.resource.parser;

import com.alibaba.ariver.engine.api.resources.Resource;
import com.alibaba.ariver.kernel.common.utils.FileUtils;
import com.alibaba.ariver.kernel.common.utils.IOUtils;
import com.alibaba.ariver.resource.api.content.OfflineResource;
import com.alibaba.ariver.resource.parser.a.f;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;

// Stand-in for the mini-app kernel's PackageParseUtils: reads a package (a tar of the app's files) into memory, each file
// keyed by its url: the context's onlineHost joined with the file's path in the tar.
public class PackageParseUtils {

    public static void readTarStreamIntoMemory(Map<String, Resource> resources, f tarStream, ParseContext context) throws IOException {
        f.Entry entry;
        while ((entry = tarStream.getNextEntry()) != null) {
            if (entry.directory) {
                continue;
            }
            String path = entry.name.startsWith("./") ? entry.name.substring(2) : entry.name;
            String url = context.onlineHost == null ? path : FileUtils.combinePath(context.onlineHost, path);
            resources.put(url, new OfflineResource(url, readEntry(tarStream)));
        }
    }

    private static byte[] readEntry(f tarStream) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = tarStream.read(buffer, 0, buffer.length)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    /** packagePath is the tar file itself or a directory holding it. */
    public static void fastReadTarIntoMemory(Map<String, Resource> resources, String packagePath, ParseContext context) throws IOException {
        File tar = findTar(packagePath);
        if (tar == null) {
            throw new IOException("no package file in " + packagePath);
        }
        f tarStream = new f(new BufferedInputStream(new FileInputStream(tar)));
        try {
            readTarStreamIntoMemory(resources, tarStream, context);
        } finally {
            IOUtils.closeQuietly(tarStream);
        }
    }

    public static File findTar(String packagePath) {
        if (packagePath == null) {
            return null;
        }
        File file = new File(packagePath);
        if (file.isFile()) {
            return file;
        }
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                if (child.isFile() && child.getName().endsWith(".tar")) {
                    return child;
                }
            }
        }
        return null;
    }
}
