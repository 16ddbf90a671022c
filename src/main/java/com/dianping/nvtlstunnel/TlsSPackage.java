/*
 * Mutable holder for an outgoing ByteBuffer, created only through wrap.
 */
package com.dianping.nvtlstunnel;

import com.dianping.nvtunnelkit.core.DataUpdater;

import java.nio.ByteBuffer;

public class TlsSPackage implements DataUpdater<TlsSPackage> {

    private volatile ByteBuffer buffer;


    public static TlsSPackage wrap(ByteBuffer buffer) {
        return new TlsSPackage(buffer);
    }


    private TlsSPackage(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }

    @Override
    public void update(TlsSPackage another) {
        // Takes the other package's buffer reference, so both then share one ByteBuffer; the
        // volatile field makes the change visible to other threads.
        this.buffer = another.buffer;
    }
}
