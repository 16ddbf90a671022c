/*
 * Decodes incoming TLS packages into BinaryRPackages, keeping one BinaryFrameParser per connection
 * from when it is added until it is removed. In pass-through mode, each complete frame in the
 * package becomes one output package. Otherwise the TLS buffer is forwarded whole.
 */
package com.dianping.nvbinarytunnel;

import com.dianping.nvtlstunnel.TlsRPackage;
import com.dianping.nvtunnelkit.codec.UnPacker;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;

public class BinaryUnPacker<C extends BinaryConnection> implements UnPacker<C, TlsRPackage, BinaryRPackage> {

    private int version;
    private BinaryTunnel<C> tunnel;
    private Map<C, BinaryFrameParser> parsers = new ConcurrentHashMap<>();

    public BinaryUnPacker(BinaryTunnel<C> tunnel) {
        this.tunnel = tunnel;
        // Copied once here, so later setVersion calls on the tunnel do not change it.
        this.version = this.tunnel.getVersion();
    }

    @Override
    public void onConnectionAdded(C connection) {
        parsers.put(connection, new BinaryFrameParser());
    }

    @Override
    public void onConnectionRemoved(C connection) {
        parsers.remove(connection);
    }

    @Override
    public void unpack(C connection, int streamId, TlsRPackage data, List<BinaryRPackage> out) throws Exception {
        if (!tunnel.isPassThrough()) {
            out.add(BinaryRPackage.wrap(data.getBuffer()));
            return;
        }
        BinaryFrameParser parser = parsers.get(connection);
        // Data for a connection that was never added, or was already removed, is dropped without
        // output.
        if (parser == null) {
            return;
        }
        // If parse throws, the exception propagates before the try block, so release is skipped
        // for this stream.
        parser.parse(data, streamId);
        Queue<BinaryFrame> frames = parser.getQueue(streamId);
        if (frames == null || frames.isEmpty()) {
            return;
        }
        try {
            BinaryFrame frame;
            while ((frame = frames.poll()) != null) {
                if (frame.type == BinaryTunnel.TYPE_PING) {
                    // A ping is passed on as a one-byte buffer holding its type value, 0.
                    ByteBuffer buffer = ByteBuffer.allocate(1);
                    buffer.put((byte) BinaryTunnel.TYPE_PING);
                    ((Buffer) buffer).flip();
                    out.add(BinaryRPackage.wrap(buffer));
                } else if (frame.type == BinaryTunnel.TYPE_NO_SEQ_DATA) {
                    out.add(BinaryRPackage.wrap(frame.payload));
                }
            }
        } finally {
            // Runs even if adding to out fails. It clears the stream's queue and drops its parser
            // unless a frame is half read.
            parser.release(streamId);
        }
    }
}
