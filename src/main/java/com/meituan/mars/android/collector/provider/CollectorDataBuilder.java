package com.meituan.mars.android.collector.provider;

import java.util.List;

/**
 * One collector record: the record format's version, sent with the megrez log, and the
 * Bluetooth devices that CollectorDataTran writes.
 */
public class CollectorDataBuilder {
    public static final String collectver = "1";

    /**
     * The Bluetooth devices of a record (CollectorDataTran writes them after a count byte).
     */
    List<CollectorAbsBluetooth> bles;
}
