/*
 * Keeps log lines in a text file in the app cache directory, one entry per line, until they are
 * read back as a list and deleted together. append2 and readAll catch every exception: a failed
 * append only logs a warning, and a failed read returns null.
 */
package com.alibaba.triver.monitor;

import android.util.Log;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.utils.RVLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class FilePerformanceLogStore implements PerformanceLogStore {

    /**
     * 4 * 1024 * 1024 = 4,194,304 bytes. The size is checked before writing, so a file at
     * 4,194,303 bytes still takes one more full line. Once the file is past the limit, new lines
     * are dropped.
     */
    private static final long MAX_FILE_SIZE = 4 * 1024 * 1024;

    private static final String FILE_NAME = "triver.db";

    private final File file;

    public FilePerformanceLogStore() {
        // The path is fixed at construction, so the environment service must already be available
        // when the store is created.
        file = new File(RVProxy.get(RVEnvironmentService.class).getApplicationContext().getCacheDir() + "/" + FILE_NAME);
    }

    @Override
    public void append2(String msg) {
        try {
            ensureFileExists();
            if (file.length() < MAX_FILE_SIZE) {
                FileWriter fileWriter = null;
                try {
                    // Append mode keeps earlier entries, and the finally block closes the writer
                    // even if the write fails.
                    fileWriter = new FileWriter(file, true);
                    fileWriter.append(msg).append("\n");
                } finally {
                    if (fileWriter != null) {
                        fileWriter.close();
                    }
                }
            }
        } catch (Exception exception) {
            RVLogger.w(Log.getStackTraceString(exception));
        }
    }

    @Override
    public List<String> readAll() {
        try {
            ensureFileExists();
            // An empty file yields null rather than an empty list, so callers must check for null.
            if (file.length() <= 0) {
                return null;
            }

            BufferedReader bufferedReader = null;
            try {
                bufferedReader = new BufferedReader(new FileReader(file));
                List<String> list = new ArrayList<String>();

                String s = bufferedReader.readLine();
                while (s != null) {
                    list.add(s);
                    s = bufferedReader.readLine();
                }

                return list;
            } finally {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            }
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void clear() {
        if (file.exists()) {
            file.delete();
        }
    }

    private void ensureFileExists() throws IOException {
        if (!file.exists()) {
            file.createNewFile();
        } else if (file.isDirectory()) {
            file.delete();
            file.createNewFile();
        }
    }
}
