/*
 * Wraps another input stream, forwarding each call to it while reporting reads and closing to an
 * optional InputStreamObserver. Each read reports its byte count, or -1 at end of stream or when
 * the underlying read throws; the exception is then rethrown unchanged. The observer is attached
 * later through a package-level setter and may stay null. Skip, mark, reset and available are
 * forwarded without any report.
 */
package com.sankuai.meituan.retrofit2;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;

public class InputStreamSubject extends InputStream {

    private InputStream inputStream = null;
    private InputStreamObserver inputStreamObserver = null;

    public InputStreamSubject(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    @Override
    public int available() throws IOException {
        return inputStream.available();
    }

    @Override
    public void close() throws IOException {
        inputStream.close();

        // The observer hears of the close only after the underlying close returns normally; if
        // that throws, onClose is skipped.
        if (inputStreamObserver != null) {
            inputStreamObserver.onClose();
        }
    }

    @Override
    public void mark(int readlimit) {
        inputStream.mark(readlimit);
    }

    @Override
    public boolean markSupported() {
        return inputStream.markSupported();
    }

    @Override
    public int read() throws IOException {
        int ret = -1;
        try {
            ret = inputStream.read();
        } catch (Throwable e) {
            // A failed read is reported as -1, the same as end of stream, before the exception
            // propagates.
            if (inputStreamObserver != null) {
                inputStreamObserver.onRead(-1);
            }

            throw e;
        }

        if (inputStreamObserver != null) {
            // The single-byte read returns a byte value rather than a count, so it is reported as
            // 1, or as -1 once the stream is exhausted.
            inputStreamObserver.onRead(-1 == ret ? -1 : 1);
        }

        return ret;
    }

    @Override
    public int read(@NonNull byte[] buffer) throws IOException {
        int ret = -1;
        try {
            ret = inputStream.read(buffer);
        } catch (Throwable e) {
            if (inputStreamObserver != null) {
                inputStreamObserver.onRead(-1);
            }

            throw e;
        }

        if (inputStreamObserver != null) {
            inputStreamObserver.onRead(ret);
        }

        return ret;
    }

    @Override
    public int read(@NonNull byte[] buffer, int byteOffset, int byteCount) throws IOException {
        int ret = -1;
        try {
            ret = inputStream.read(buffer, byteOffset, byteCount);
        } catch (Throwable e) {
            if (inputStreamObserver != null) {
                inputStreamObserver.onRead(-1);
            }

            throw e;
        }

        if (inputStreamObserver != null) {
            // A byteCount of 0 can make the underlying read return 0, which is reported as it is.
            inputStreamObserver.onRead(ret);
        }

        return ret;
    }

    @Override
    public synchronized void reset() throws IOException {
        inputStream.reset();
    }

    void setInputStreamObserver(InputStreamObserver inputStreamObserver) {
        this.inputStreamObserver = inputStreamObserver;
    }

    @Override
    public long skip(long byteCount) throws IOException {
        return inputStream.skip(byteCount);
    }
}
