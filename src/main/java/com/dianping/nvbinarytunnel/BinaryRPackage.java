/*
 * Holds one received buffer: either a decoded frame payload or, when pass-through is off, the raw
 * TLS bytes.
 */
package com.dianping.nvbinarytunnel;

import java.nio.ByteBuffer;

public class BinaryRPackage {

    private final ByteBuffer buffer;

    private BinaryRPackage(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    public static BinaryRPackage wrap(ByteBuffer buffer) {
        return new BinaryRPackage(buffer);
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }
}
