/*
 * Immutable holder for one received ByteBuffer, created only through wrap; the buffer is stored as
 * given, not copied.
 */
package com.dianping.nvtlstunnel;

import java.nio.ByteBuffer;

public class TlsRPackage {

    private final ByteBuffer buffer;

    private TlsRPackage(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    public static TlsRPackage wrap(ByteBuffer buffer) {
        return new TlsRPackage(buffer);
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }
}
