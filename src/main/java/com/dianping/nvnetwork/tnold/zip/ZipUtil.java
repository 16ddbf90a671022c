package com.dianping.nvnetwork.tnold.zip;

import com.dianping.nvnetwork.tn.zip.ZipStatisticEntry;

/**
 * Shared values of the old protocol's coders: it compresses nothing, so it has no sizes to tell.
 */
public class ZipUtil {
    public static final ZipStatisticEntry oldProtocolEntry = new ZipStatisticEntry(0, 0);
}
