/*
 * Gunzips a received body, reports timing and sizes to the compress monitor, and keeps the latest
 * sizes for collectStatistic.
 */
package com.dianping.nvnetwork.tn.zip.gzip;

import com.dianping.nvnetwork.tn.TNCompressMonitor;
import com.dianping.nvnetwork.tn.zip.BodyDecoder;
import com.dianping.nvnetwork.tn.zip.ZipStatisticEntry;

public class GzipBodyDecoder implements BodyDecoder {

    /**
     * Holds the sizes of the most recent successful decode only; each decode overwrites them
     * rather than adding to them.
     */
    private int inputSize = 0;
    private int outputSize = 0;

    public GzipBodyDecoder() {

    }

    public byte[] decode(int type, boolean isUdp, byte[] input) throws Exception {
        if (input == null) {
            return null;
        }
        try {
            long startTime = System.currentTimeMillis();
            byte[] output = GzipUtil.decompress(input);
            long endTime = System.currentTimeMillis();

            inputSize = input.length;
            outputSize = output.length;
            TNCompressMonitor.reportBodyDecode(isUdp, type, startTime, endTime, inputSize, outputSize);
            return output;
        } catch (Exception e) {
            // Any failure, including a corrupt stream, is replaced by one shared exception, so the
            // cause is not kept.
            throw GzipUtil.BODY_DECODE_EXCEPTION;
        }
    }

    /**
     * Returns the sizes and resets them to zero, so a second call with no decode in between gives
     * 0 and 0.
     */
    public ZipStatisticEntry collectStatistic() {
        ZipStatisticEntry statisticEntry = new ZipStatisticEntry(inputSize, outputSize);
        //reset
        inputSize = 0;
        outputSize = 0;
        return statisticEntry;
    }

}
