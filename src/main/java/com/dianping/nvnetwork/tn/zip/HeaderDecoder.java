/*
 * Contract for decoding received header bytes into a string, with statistics.
 */
package com.dianping.nvnetwork.tn.zip;

public interface HeaderDecoder {
    public String decode(int extension, boolean isUdp, byte[] data) throws Exception;
    
    public ZipStatisticEntry collectStatistic();
}
