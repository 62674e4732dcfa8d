package com.alibaba.ariver.resource.parser.a;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

// Stand-in for the mini-app kernel's tar input stream (kept under its obfuscated name a.f, the name its caller uses):
// reads the entries of a ustar archive one by one; after getNextEntry() the stream reads that entry's bytes.
public class f extends FilterInputStream {
    private long remaining;
    private long padding;

    public f(InputStream in) {
        super(in);
    }

    /** The next regular file or directory, or null at the end of the archive. */
    public Entry getNextEntry() throws IOException {
        skipFully(remaining + padding);
        remaining = 0;
        padding = 0;
        byte[] header = new byte[512];
        while (true) {
            if (!readFully(header)) {
                return null;
            }
            if (isZero(header)) {
                return null;
            }
            String name = text(header, 0, 100);
            String prefix = text(header, 345, 155);
            if (!prefix.isEmpty() && "ustar".equals(text(header, 257, 5))) {
                name = prefix + "/" + name;
            }
            long size = octal(header, 124, 12);
            char type = (char) header[156];
            remaining = size;
            padding = (512 - size % 512) % 512;
            if (type == '0' || type == 0 || type == '5') {
                return new Entry(name, size, type == '5' || name.endsWith("/"));
            }
            skipFully(remaining + padding);
            remaining = 0;
            padding = 0;
        }
    }

    @Override
    public int read() throws IOException {
        if (remaining <= 0) {
            return -1;
        }
        int b = super.read();
        if (b >= 0) {
            remaining--;
        }
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (remaining <= 0) {
            return -1;
        }
        int n = super.read(b, off, (int) Math.min(len, remaining));
        if (n > 0) {
            remaining -= n;
        }
        return n;
    }

    private boolean readFully(byte[] buffer) throws IOException {
        int off = 0;
        while (off < buffer.length) {
            int n = in.read(buffer, off, buffer.length - off);
            if (n < 0) {
                if (off == 0) {
                    return false;
                }
                throw new IOException("truncated tar header");
            }
            off += n;
        }
        return true;
    }

    private void skipFully(long n) throws IOException {
        byte[] buffer = new byte[4096];
        while (n > 0) {
            int r = in.read(buffer, 0, (int) Math.min(buffer.length, n));
            if (r < 0) {
                throw new IOException("truncated tar entry");
            }
            n -= r;
        }
    }

    private static boolean isZero(byte[] header) {
        for (byte b : header) {
            if (b != 0) {
                return false;
            }
        }
        return true;
    }

    private static String text(byte[] header, int off, int len) {
        int end = off;
        while (end < off + len && header[end] != 0) {
            end++;
        }
        return new String(header, off, end - off, java.nio.charset.StandardCharsets.UTF_8).trim();
    }

    private static long octal(byte[] header, int off, int len) throws IOException {
        String s = text(header, off, len);
        if (s.isEmpty()) {
            return 0;
        }
        try {
            return Long.parseLong(s, 8);
        } catch (NumberFormatException e) {
            throw new IOException("not a tar archive");
        }
    }

    public static class Entry {
        public final String name;
        public final long size;
        public final boolean directory;

        Entry(String name, long size, boolean directory) {
            this.name = name;
            this.size = size;
            this.directory = directory;
        }
    }
}
