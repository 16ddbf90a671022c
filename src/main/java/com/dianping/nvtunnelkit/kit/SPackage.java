/*
 * A mutable holder: update swaps in another package's buffer, so a placeholder made early can take
 * the packed bytes later.
 */
package com.dianping.nvtunnelkit.kit;

import com.dianping.nvtunnelkit.core.DataUpdater;

import java.nio.ByteBuffer;

/** The bytes that a connection writes. */
public class SPackage implements DataUpdater<SPackage> {
    /**
     * Volatile, so the writing thread sees a buffer swapped in on another thread.
     */
    private volatile ByteBuffer buffer;

    private SPackage(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    public static SPackage wrap(ByteBuffer buffer) {
        return new SPackage(buffer);
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }

    @Override
    public void update(SPackage data) {
        this.buffer = data.buffer;
    }
}
