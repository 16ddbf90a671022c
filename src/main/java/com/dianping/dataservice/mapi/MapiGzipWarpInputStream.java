/*
 * Holds the plain bytes and gzips them again on each wrappedInputStream call, serving the
 * compressed result from memory.
 */
package com.dianping.dataservice.mapi;

import com.dianping.util.WrapInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPOutputStream;

/**
 * An API body sent gzip-compressed; the protocol encrypts it on the way out.
 */
public class MapiGzipWarpInputStream extends WrapInputStream {
    private final byte[] plain;

    public MapiGzipWarpInputStream(byte[] plain) {
        this.plain = plain;
    }

    @Override
    protected InputStream wrappedInputStream() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(plain);
        // Closing the gzip stream writes its trailer; taking the bytes before close would give a
        // truncated archive.
        gzip.close();
        return new ByteArrayInputStream(out.toByteArray());
    }
}
