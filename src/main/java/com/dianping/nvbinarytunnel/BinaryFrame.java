package com.dianping.nvbinarytunnel;

import java.nio.ByteBuffer;

/** A frame of the binary tunnel: its type (BinaryTunnel.TYPE_*), sequence, length and payload. */
class BinaryFrame {
    int type;
    byte sequence;
    int length;
    ByteBuffer payload;
}
