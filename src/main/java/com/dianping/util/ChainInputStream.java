package com.dianping.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * The given streams read one after another as one stream.
 */
public class ChainInputStream extends InputStream {
    private final InputStream[] streams;
    private int index;

    public ChainInputStream(InputStream... streams) {
        this.streams = streams;
    }

    public InputStream[] getStreams() {
        return streams;
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        while (index < streams.length) {
            int n = streams[index].read(b, off, len);
            if (n >= 0) {
                return n;
            }
            index++;
        }
        return -1;
    }

    @Override
    public int available() throws IOException {
        int total = 0;
        for (int i = index; i < streams.length; i++) {
            total += streams[i].available();
        }
        return total;
    }

    @Override
    public void close() throws IOException {
        for (InputStream in : streams) {
            in.close();
        }
    }
}
