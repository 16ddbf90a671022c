/*
 * Compresses and decompresses byte arrays in zlib format with Deflater and Inflater. Each method
 * streams through a 1024-byte buffer into a ByteArrayOutputStream. A null input gives an empty
 * array. If the loop throws, the stack trace is printed and the caller gets back its own input
 * array unchanged.
 */
package com.meituan.android.common.utils.mtguard;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class ZipUtil {
    public static byte[] compress(byte[] bytes) {
        if (bytes == null) {
            return new byte[0];
        }


        Deflater complex = new Deflater();
        complex.reset();
        complex.setInput(bytes);
        // finish() marks the input as complete; without it finished() never turns true and the
        // loop below would not end.
        complex.finish();

        // The initial capacity is the input length; the stream grows past it when needed.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(bytes.length);
        try {
            byte[] buffer = new byte[1024];
            while (!complex.finished()) {
                byteArrayOutputStream.write(buffer, 0, complex.deflate(buffer));
            }
            bytes = byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                byteArrayOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Releases the deflater's native memory; it runs after the try whether or not it failed.
        complex.end();
        return bytes;
    }

    public static byte[] decompress(byte[] bytes) {
        if (bytes == null) {
            return new byte[0];
        }

        Inflater decompress = new Inflater();
        decompress.reset();
        decompress.setInput(bytes);

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(bytes.length);
        try {
            byte[] buffer = new byte[1024];
            while (!decompress.finished()) {
                int count = decompress.inflate(buffer);
                // A zero count while more input or a preset dictionary is needed means inflation
                // cannot go on; throwing stops an endless loop and falls into the catch, which
                // keeps the original bytes.
                if (count == 0 && (decompress.needsInput() || decompress.needsDictionary())) {
                    throw new DataFormatException("incomplete zlib stream");
                }
                byteArrayOutputStream.write(buffer, 0, count);
            }
            bytes = byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                byteArrayOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Releases the inflater's native memory after success or failure alike.
        decompress.end();
        return bytes;
    }

}
