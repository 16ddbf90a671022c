// Stand-in for the bsdiff patch library: applies a BSDIFF40 patch (bzip2 blocks through
// commons-compress) to an old file and writes the new file.
package com.meituan.android.bsdiff;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

public final class BSPatchUtil {

    private BSPatchUtil() {
    }

    public static void patch(File oldFile, File newFile, File patchFile) throws IOException {
        byte[] old = Files.readAllBytes(oldFile.toPath());
        byte[] patch = Files.readAllBytes(patchFile.toPath());
        if (patch.length < 32 || !"BSDIFF40".equals(new String(patch, 0, 8, "US-ASCII"))) {
            throw new IOException("not a bsdiff patch");
        }
        long ctrlLen = offt(patch, 8);
        long diffLen = offt(patch, 16);
        long newSize = offt(patch, 24);
        if (ctrlLen < 0 || diffLen < 0 || newSize < 0 || 32 + ctrlLen + diffLen > patch.length) {
            throw new IOException("corrupt patch");
        }
        DataInputStream ctrl = block(patch, 32, (int) ctrlLen);
        DataInputStream diff = block(patch, 32 + (int) ctrlLen, (int) diffLen);
        DataInputStream extra = block(patch, 32 + (int) (ctrlLen + diffLen),
                patch.length - 32 - (int) (ctrlLen + diffLen));
        byte[] out = new byte[(int) newSize];
        byte[] buf = new byte[8];
        int newPos = 0;
        int oldPos = 0;
        while (newPos < newSize) {
            long[] c = new long[3];
            for (int i = 0; i < 3; i++) {
                ctrl.readFully(buf);
                c[i] = offt(buf, 0);
            }
            if (c[0] < 0 || c[1] < 0 || newPos + c[0] > newSize) {
                throw new IOException("corrupt patch");
            }
            diff.readFully(out, newPos, (int) c[0]);
            for (int i = 0; i < c[0]; i++) {
                if (oldPos + i >= 0 && oldPos + i < old.length) {
                    out[newPos + i] += old[oldPos + i];
                }
            }
            newPos += c[0];
            oldPos += c[0];
            if (newPos + c[1] > newSize) {
                throw new IOException("corrupt patch");
            }
            extra.readFully(out, newPos, (int) c[1]);
            newPos += c[1];
            oldPos += c[2];
        }
        try (FileOutputStream fos = new FileOutputStream(newFile)) {
            fos.write(out);
        }
    }

    private static DataInputStream block(byte[] data, int offset, int length) throws IOException {
        InputStream in = new BZip2CompressorInputStream(new ByteArrayInputStream(data, offset, length));
        return new DataInputStream(in);
    }

    // bsdiff's signed 64-bit little-endian number: sign in the top bit, magnitude in the rest
    private static long offt(byte[] b, int at) {
        long y = b[at + 7] & 0x7f;
        for (int i = 6; i >= 0; i--) {
            y = y * 256 + (b[at + i] & 0xff);
        }
        return (b[at + 7] & 0x80) != 0 ? -y : y;
    }
}
