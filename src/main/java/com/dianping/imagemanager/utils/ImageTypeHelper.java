/*
 * Reads up to 32 header bytes from a file, or takes a byte array, and tests magic numbers in a
 * fixed order: JPEG, PNG with an alpha check, GIF, BMP, then the WebP RIFF container and its VP8
 * chunk kinds. An unreadable file or an unmatched header is UNKNOWN.
 */
package com.dianping.imagemanager.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Tells an image's format from its first bytes.
 */
public class ImageTypeHelper {

    public enum ImageType {
        UNKNOWN, JPEG, PNG, PNG_A, BMP, GIF, SIMPLE_WEBP, LOSSLESS_WEBP, EXTENDED_WEBP_WITH_ALPHA, ANIMATED_WEBP
    }

    private static final int HEADER_SIZE = 32;

    public static ImageType getImageType(String path) {
        byte[] header = new byte[HEADER_SIZE];
        int n = 0;
        try (InputStream in = new FileInputStream(path)) {
            int r;
            // A read may return fewer bytes than asked, so this loops; n counts only the bytes
            // read, so a short file is never judged on the zero padding.
            while (n < HEADER_SIZE && (r = in.read(header, n, HEADER_SIZE - n)) > 0) {
                n += r;
            }
        } catch (IOException e) {
            return ImageType.UNKNOWN;
        }
        return getImageType(header, n);
    }

    public static ImageType getImageType(byte[] data) {
        // The whole array is passed, but only its first bytes are tested.
        return data == null ? ImageType.UNKNOWN : getImageType(data, data.length);
    }

    /**
     * Each test first checks that length covers every byte it reads, so short input falls through
     * to UNKNOWN.
     */
    private static ImageType getImageType(byte[] b, int length) {
        if (length >= 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8 && (b[2] & 0xff) == 0xff) {
            return ImageType.JPEG;
        }
        // Byte 25 is the colour type in the IHDR chunk that follows the 8-byte signature.
        if (length >= 26 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
            // colour type 4 (grey + alpha) and 6 (RGBA) carry an alpha channel
            int colorType = b[25] & 0xff;
            return colorType == 4 || colorType == 6 ? ImageType.PNG_A : ImageType.PNG;
        }
        // The test matches both the 87a and the 89a header.
        if (length >= 6 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F' && b[3] == '8') {
            return ImageType.GIF;
        }
        if (length >= 2 && b[0] == 'B' && b[1] == 'M') {
            return ImageType.BMP;
        }
        // Bytes 0-3 hold RIFF, bytes 8-11 hold WEBP and bytes 12-15 the first chunk id; 21 bytes
        // are needed so that byte 20, the VP8X flags, can be read.
        if (length >= 21 && b[0] == 'R' && b[1] == 'I' && b[2] == 'F' && b[3] == 'F'
                && b[8] == 'W' && b[9] == 'E' && b[10] == 'B' && b[11] == 'P') {
            if (b[12] == 'V' && b[13] == 'P' && b[14] == '8') {
                if (b[15] == ' ') {
                    return ImageType.SIMPLE_WEBP;
                }
                if (b[15] == 'L') {
                    return ImageType.LOSSLESS_WEBP;
                }
                if (b[15] == 'X') {
                    // VP8X flags: bit 1 animation, bit 4 alpha
                    int flags = b[20] & 0xff;
                    if ((flags & 0x02) != 0) {
                        return ImageType.ANIMATED_WEBP;
                    }
                    // An extended file with neither animation nor alpha is reported as
                    // SIMPLE_WEBP.
                    return (flags & 0x10) != 0 ? ImageType.EXTENDED_WEBP_WITH_ALPHA : ImageType.SIMPLE_WEBP;
                }
            }
        }
        // A WebP whose first chunk is not VP8, VP8L or VP8X also ends here.
        return ImageType.UNKNOWN;
    }
}
