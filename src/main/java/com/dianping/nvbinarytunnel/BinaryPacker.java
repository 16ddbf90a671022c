/*
 * Encodes outgoing BinarySPackages into TLS packages. With pass-through off, the payload is sent
 * as is. With it on, the package's sequence byte is set from the tunnel version and encode frames
 * the package as a type byte, sequence byte, optional header, base-128 length and payload.
 */
package com.dianping.nvbinarytunnel;

import com.dianping.nvtlstunnel.TlsSPackage;
import com.dianping.nvtunnelkit.codec.Packer;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class BinaryPacker<C extends BinaryConnection> implements Packer<C, BinarySPackage, TlsSPackage> {

    /**
     * Shared zero-length result for types that encode to no bytes and for lengths that
     * encodeLength rejects.
     */
    private static final ByteBuffer EMPTY = ByteBuffer.allocate(0);

    private BinaryTunnel<C> tunnel;

    public BinaryPacker(BinaryTunnel<C> tunnel) {
        this.tunnel = tunnel;
    }

    @Override
    public void prepare(C c) {

    }

    @Override
    public void release(C c) {

    }

    @Override
    public TlsSPackage pack(C connection, BinarySPackage data) throws Exception {
        if (!tunnel.isPassThrough()) {
            return TlsSPackage.wrap(data.getPayload());
        }
        // The version is cast to a byte, so only its low eight bits are sent; for example, 300
        // becomes 44.
        data.setSequence((byte) tunnel.getVersion());
        return TlsSPackage.wrap(encode(data));
    }

    public static ByteBuffer encode(BinarySPackage data) {
        // Types -1, IDLE, TIMEOUT and STATUS, and any unmatched type, all yield EMPTY.
        switch (data.getType()) {
            case -1:
                return encodeNoop(data);
            case BinaryTunnel.TYPE_PING:
                return encodePing(data);
            case BinaryTunnel.TYPE_DATA:
                return encodeData(data);
            case BinaryTunnel.TYPE_NO_SEQ_DATA:
                return encodeNoSeqData(data);
            case BinaryTunnel.TYPE_IDLE:
                return encodeIdle(data);
            case BinaryTunnel.TYPE_TIMEOUT:
                return encodeTimeout(data);
            case BinaryTunnel.TYPE_STATUS:
                return encodeStatus(data);
        }
        return EMPTY;
    }

    private static ByteBuffer encodePing(BinarySPackage data) {
        ByteBuffer out = ByteBuffer.allocate(1);
        out.put((byte) BinaryTunnel.TYPE_PING);
        ((Buffer) out).flip();
        return out;
    }

    private static ByteBuffer encodeData(BinarySPackage data) {
        // array() needs array-backed buffers, and payloadLen counts the whole backing array. A
        // TYPE_DATA package also needs a header, which createWithHeader sets.
        byte[] headerBytes = data.getHeader().array();
        int payloadLen = data.getPayload().array().length;
        byte[] lengthBuf = new byte[4];
        int lengthSize = BinaryUtil.encodeLength(lengthBuf, payloadLen);
        if (lengthSize == -1) {
            return EMPTY;
        }
        // Two bytes hold the type and sequence, followed by the header, the length bytes and the
        // payload.
        ByteBuffer out = ByteBuffer.allocate(2 + headerBytes.length + lengthSize + payloadLen);
        out.put((byte) BinaryTunnel.TYPE_DATA);
        out.put(data.getSequence());
        out.put(data.getHeader());
        out.put(lengthBuf, 0, lengthSize);
        // put copies the source buffers' remaining bytes and advances their positions.
        out.put(data.getPayload());
        ((Buffer) out).flip();
        return out;
    }

    private static ByteBuffer encodeNoSeqData(BinarySPackage data) {
        int payloadLen = data.getPayload().array().length;
        byte[] lengthBuf = new byte[4];
        int lengthSize = BinaryUtil.encodeLength(lengthBuf, payloadLen);
        if (lengthSize == -1) {
            return EMPTY;
        }
        // A 200-byte payload encodes its length as 0xC8 0x01, so this allocates 2 + 2 + 200 = 204
        // bytes.
        ByteBuffer out = ByteBuffer.allocate(2 + lengthSize + payloadLen);
        out.put((byte) BinaryTunnel.TYPE_NO_SEQ_DATA);
        // A sequence byte is written even for this type, because BinaryFrameParser reads one right
        // after the type byte.
        out.put(data.getSequence());
        out.put(lengthBuf, 0, lengthSize);
        out.put(data.getPayload());
        ((Buffer) out).flip();
        return out;
    }

    private static ByteBuffer encodeIdle(BinarySPackage data) {
        return EMPTY;
    }

    private static ByteBuffer encodeStatus(BinarySPackage data) {
        return EMPTY;
    }

    private static ByteBuffer encodeTimeout(BinarySPackage data) {
        return EMPTY;
    }

    private static ByteBuffer encodeNoop(BinarySPackage data) {
        return EMPTY;
    }

}
