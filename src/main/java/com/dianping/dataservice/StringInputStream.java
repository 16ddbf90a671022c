package com.dianping.dataservice;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/**
 * A request body part made of text, sent as UTF-8.
 */
public class StringInputStream extends ByteArrayInputStream {

    public StringInputStream(String s) {
        super(s.getBytes(StandardCharsets.UTF_8));
    }
}
