package com.dianping.nvnetwork.tn;

import com.dianping.nvnetwork.TNRequest;

import java.nio.ByteBuffer;

/**
 * Generates the protocol data for a request.
 */
interface ProtocolDataGenerator {
    /**
     * Generates the protocol data for the given request.
     */
    ByteBuffer generate(TNRequest request) throws Exception;
}
