/*
 * Holds the given buffer as is, without copying; reading it moves the shared buffer's position.
 */
package com.dianping.nvtunnelkit.kit;

import java.nio.ByteBuffer;

/** The bytes that a connection read. */
public class RPackage {
    private final ByteBuffer buffer;

    private RPackage(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    public static RPackage wrap(ByteBuffer buffer) {
        return new RPackage(buffer);
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }
}
