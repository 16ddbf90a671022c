/*
 * Contract for turning a received body back into raw bytes.
 */
package com.dianping.nvnetwork.tn.zip;

public interface BodyDecoder {
    public byte[] decode(int extension, boolean isUdp, byte[] data) throws Exception;
    
    public ZipStatisticEntry collectStatistic();
}
