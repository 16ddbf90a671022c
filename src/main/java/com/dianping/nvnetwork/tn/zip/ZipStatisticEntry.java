package com.dianping.nvnetwork.tn.zip;

/**
 * The sizes of one encode or decode: bytes in and bytes out.
 */
public class ZipStatisticEntry {
    public final int inputSize;
    public final int outputSize;

    public ZipStatisticEntry(int inputSize, int outputSize) {
        this.inputSize = inputSize;
        this.outputSize = outputSize;
    }
}
