/*
 * Outgoing unit for the binary tunnel. It has a fixed type and a payload, plus an optional header
 * and a sequence byte that the packer fills in when pass-through is on.
 */
package com.dianping.nvbinarytunnel;

import com.dianping.nvtunnelkit.core.DataUpdater;

import java.nio.ByteBuffer;

public class BinarySPackage implements DataUpdater<BinarySPackage> {

    /**
     * Null unless the package is built through createWithHeader.
     */
    private ByteBuffer header;
    private ByteBuffer payload;

    private final byte type;

    /**
     * Zero until setSequence is called; BinaryPacker overwrites it with the tunnel version when
     * pass-through is on.
     */
    private byte sequence;

    /**
     * The type defaults to TYPE_NO_SEQ_DATA, the data frame kind that BinaryFrameParser decodes.
     */
    public BinarySPackage(ByteBuffer body) {
        this.type = BinaryTunnel.TYPE_NO_SEQ_DATA;
        this.payload = body;
    }

    public BinarySPackage(byte type, ByteBuffer payload) {
        this.type = type;
        this.payload = payload;
    }

    private BinarySPackage(byte type, ByteBuffer header, ByteBuffer payload) {
        this.type = type;
        this.header = header;
        this.payload = payload;
    }

    @Override
    public void update(BinarySPackage data) {
        this.payload = data.payload;
    }

    public void setSequence(byte sequence) {
        this.sequence = sequence;
    }

    public void setPayload(ByteBuffer buffer) {
        this.payload = buffer;
    }

    public ByteBuffer getPayload() {
        return payload;
    }

    public byte getSequence() {
        return sequence;
    }

    public byte getType() {
        return type;
    }

    public ByteBuffer getHeader() {
        return header;
    }

    public static BinarySPackage ofPayload(ByteBuffer payload) {
        return new BinarySPackage(payload);
    }

    public static BinarySPackage create(byte type, ByteBuffer payload) {
        return new BinarySPackage(type, payload);
    }

    public static BinarySPackage createWithHeader(byte type, ByteBuffer header, ByteBuffer payload) {
        return new BinarySPackage(type, header, payload);
    }
}
