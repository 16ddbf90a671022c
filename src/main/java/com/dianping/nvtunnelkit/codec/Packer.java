package com.dianping.nvtunnelkit.codec;

/**
 * Turns a package of a tunnel (I) into the package of the tunnel beneath (O), per connection:
 * {@link #prepare} when a connection opens, {@link #release} when it closes.
 */
public interface Packer<C, I, O> {
    void prepare(C connection);

    void release(C connection);

    O pack(C connection, I data) throws Exception;

    interface Generator<C, I, O> {
        Packer<C, I, O> createPacker();
    }
}
