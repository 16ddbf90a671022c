package com.sankuai.meituan.trafficcontroller.exception;

import com.sankuai.meituan.trafficcontroller.TooFrequentResponse;

import java.io.IOException;

/**
 * Thrown for a request that the traffic controller blocks.
 */
public class TooFrequentException extends IOException {
    public TooFrequentException() {
        super(TooFrequentResponse.REASON);
    }
}
