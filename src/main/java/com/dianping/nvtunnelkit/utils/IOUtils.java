package com.dianping.nvtunnelkit.utils;

import java.nio.ByteBuffer;

/** Buffer helpers: moves bytes from one buffer into another, as many as both have room for. */
public class IOUtils {

    /** Moves min(src.remaining, dst.remaining) bytes; both positions advance by that count. */
    public static int copy(ByteBuffer src, ByteBuffer dst) {
        int n = Math.min(src.remaining(), dst.remaining());
        if (n <= 0) {
            return 0;
        }
        ByteBuffer slice = src.duplicate();
        slice.limit(slice.position() + n);
        dst.put(slice);
        src.position(src.position() + n);
        return n;
    }

    public static int transfer(ByteBuffer src, ByteBuffer dst) {
        return copy(src, dst);
    }
}
