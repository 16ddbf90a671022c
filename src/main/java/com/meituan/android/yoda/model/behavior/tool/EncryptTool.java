/*
 * Turns a string, or a string map flattened into key=value pairs joined by &, into
 * deflate-compressed bytes encoded with the imported Base64 helper. encryptMap builds the joined
 * string and hands it to encrypt. encrypt compresses the string's bytes through compress before
 * encoding them.
 */
package com.meituan.android.yoda.model.behavior.tool;

import com.meituan.android.yoda.xxtea.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class EncryptTool {
    public static String encrypt(String str) {
        // Stays empty when anything below throws, including for a null str, so callers get an
        // empty string instead of an exception.
        String c = "";
        try {
            // getBytes uses the platform default charset.
            c = Base64.encode(compress(str.getBytes()));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return c;
    }

    public static String encryptMap(HashMap<String, String> mapTxt) {
        // A null or empty map returns an empty string without compressing anything.
        if (mapTxt == null || mapTxt.size() == 0) {
            return "";
        }
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, String> entry : mapTxt.entrySet()) {
             // Iteration follows HashMap order, which is unspecified: a map of a=1 and b=2 may
             // produce a=1&b=2& or b=2&a=1&.
             s.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
        }
        // Removes the trailing &, giving for example a=1&b=2; the map is non-empty here, so there
        // is always a character to delete.
        return encrypt(s.deleteCharAt(s.length() - 1).toString());
    }


    private static byte[] compress(byte[] data) {
        Deflater compresser = new Deflater();
        compresser.reset();
        compresser.setInput(data);
        compresser.finish();
        // The input length is only the initial capacity; the stream grows if the compressed output
        // is larger.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length);
        try {
            byte[] buf = new byte[1024];
            // finish was called above, so deflate keeps draining into the 1 KB buffer until all
            // output is produced, and each pass writes only the i bytes it filled.
            while (!compresser.finished()) {
                int i = compresser.deflate(buf);
                bos.write(buf, 0, i);
            }
            // data is replaced only when the loop completes; if it throws, the original
            // uncompressed bytes are returned.
            data = bos.toByteArray();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // end frees the Deflater's native memory after the output has been collected.
        compresser.end();
        return data;
    }


    private static byte[] decompress(byte[] data) {
        Inflater decompresser = new Inflater();
        decompresser.reset();
        decompresser.setInput(data);
        ByteArrayOutputStream o = new ByteArrayOutputStream(data.length);
        try {
            byte[] buf = new byte[1024];
            while (!decompresser.finished()) {
                int i = decompresser.inflate(buf);
                o.write(buf, 0, i);
            }
            data = o.toByteArray();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            try {
                o.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        decompresser.end();
        return data;
    }
}
