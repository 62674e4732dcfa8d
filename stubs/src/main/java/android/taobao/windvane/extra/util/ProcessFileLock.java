package android.taobao.windvane.extra.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

// Stand-in for WindVane's process file lock: a lock on a file that processes share.
public class ProcessFileLock {
    private final String path;
    private RandomAccessFile file;
    private FileLock lock;

    public ProcessFileLock(String path) {
        this.path = path;
    }

    public synchronized void lock() {
        try {
            file = new RandomAccessFile(new File(path), "rw");
            lock = file.getChannel().lock();
        } catch (IOException e) {
            unlock();
        }
    }

    public synchronized void unlock() {
        try {
            if (lock != null) {
                lock.release();
            }
            if (file != null) {
                file.close();
            }
        } catch (IOException e) {
            // already released
        }
        lock = null;
        file = null;
    }
}
