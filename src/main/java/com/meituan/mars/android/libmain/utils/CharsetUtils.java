/*
 * Guesses a text encoding from byte patterns in the first sLen bytes of a buffer. detectCharset
 * returns UTF-8 for 7-bit data or when isUtf8 accepts the bytes. Otherwise it packs the isUnicode
 * and isGbk results into bits and maps them to GBK, BIG5 or UNICODE. The checks only test byte
 * ranges; they do not decode the text.
 */
package com.meituan.mars.android.libmain.utils;

public class CharsetUtils {
    /**
     * 粗略判断字节内容的编码类型：UTF-8、GBK、BIG5 或 UNICODE
     * <p/>
     * 对于所有字符只包含0-127的，直接把编码类型写为UTF-8
     */
    public static String detectCharset(byte[] content, int sLen) {
        byte[] firstBytes = content;
        int len = sLen;

        String charset = "UTF-8";
        //如果全部字符在 0-127之间，则只可能为UTF-8
        if (isAscii(firstBytes, len)) {
            charset = "UTF-8";
        } else if (isUtf8(firstBytes, len)) {
            charset = "UTF-8";
        } else {
            int ret = 0;
            // Bit 2 holds isUnicode, bit 1 holds isGbk, and ret adds nothing. Example: isUnicode 1
            // and isGbk 0 give 4, which maps to GBK; both 0 give 0, which maps to UNICODE.
            int swt = (isUnicode(firstBytes, sLen)) << 2 |
                    (isGbk(firstBytes, sLen)) << 1;
            switch (ret | swt) {
                case 1:
                    charset = "BIG5";
                    break;
                case 2:
                    charset = "GBK";
                    break;
                case 3:
                    charset = "BIG5";
                    break;
                case 4:
                    charset = "GBK";
                    break;
                case 5:
                    charset = "BIG5";
                    break;
                case 6:
                    charset = "GBK";
                    break;
                case 7:
                    charset = "GBK";
                    break;
                case 0:
                default:
                    charset = "UNICODE";
            }
        }

        return charset;
    }

    /**
     * A lead byte of 0xC0 or above sets the expected sequence length, 2 to 6, and following counts
     * the continuation bytes still due. Returns true once a complete sequence of three or more
     * bytes is seen. Returns false for a completed 2-byte sequence, a lead byte in 0x80–0xBF, a
     * bad continuation byte or a sequence longer than the remaining data. If the loop ends, the
     * result reflects only whether the last byte was non-ASCII.
     */
    private static boolean isUtf8(byte[] firstBytes, long len) {
        boolean encoding = true;
        long bytes = len;
        int baseBinaryWildcard = 0x80;
        long following = 0;
        int utf8CheckIndex = -1;
        int UTF8_UNFINISHED = 2;
        for (int i = 0; i < bytes; i++) {
            int firstByte = firstBytes[i] & 0xFF;
            int codePoint = firstByte;
            byte preMaskedByte = (byte) (firstBytes[i] & baseBinaryWildcard);
            if (preMaskedByte == 0) {
                //全英文部分
                encoding = true;
            } else {
                encoding = false;
                if (following == 0) {
                    if (codePoint >= 0x80) {
                        //根据首字节确定该字符的字节数
                        if (codePoint >= 0xFC && codePoint <= 0xFD) {
                            utf8CheckIndex = 6;
                        } else if (codePoint >= 0xF8) {
                            utf8CheckIndex = 5;
                        } else if (codePoint >= 0xF0) {
                            utf8CheckIndex = 4;
                        } else if (codePoint >= 0xE0) {
                            utf8CheckIndex = 3;
                        } else if (codePoint >= 0xC0) {
                            utf8CheckIndex = UTF8_UNFINISHED;
                        } else {
                            return false;
                        }
                        // Example: lead byte 0xE4 at i = 8 with len 10 gives 8 + 3 = 11 > 10, so
                        // the cut-off sequence fails. At i = 7 it fits in bytes 7 to 9.
                        if (i + utf8CheckIndex > bytes) {
                            return false;
                        }
                        following = utf8CheckIndex - 1;
                    }
                } else {
                    //后续字节必须在0x80-0xBF之间
                    if ((codePoint < 0x80) || (codePoint > 0xBF)) {
                        return false;
                    }
                    following--;
                    //一个多字节字符判断完就返回结果
                    if (following == 0) {
                        if(utf8CheckIndex > UTF8_UNFINISHED) {
                            return true;
                        } else if (utf8CheckIndex == UTF8_UNFINISHED) {
                            return false;
                        }
                    }
                }
            }
        }
        return !encoding;
    }

    /**
     * 如果全部字符在 0-127之间，则只可能为UTF-8
     */
    private static boolean isAscii(byte[] firstBytes, int len) {
        byte[] buf = firstBytes;
        for (int i = 0; i < len; i++) {
            int value = buf[i] & 0x80;
            if (value >= 0x01) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads bytes in pairs, stepping one byte past any byte below 0x80. Each pair, read
     * big-endian, must lie in 0xA1A1–0xFEFE or the result is 0, and a lone high byte at the end is
     * ignored. Example: B0 A1 forms 0xB0A1, which is inside the range.
     */
    private static int isUnicode(byte[] firstBytes, int sLen) {
        byte[] content = firstBytes;
        int len = sLen;
        int[] number = new int[2];
        for (int i = 0; i < len; i += 2) {
            number[0] = content[i] & 0xFF;
            //高位为0的单字节字符只前进一个字节
            if (0 == (number[0] & 0x80)) {
                // Together with the loop's i += 2 this advances one byte; for example, an ASCII
                // byte at 4 moves i to 5.
                i -= 1;
                continue;
            }
            if (i + 1 >= len) {
                break;
            }
            number[1] = content[i + 1] & 0xFF;
            //先将高字节左移8位，再与低字节做或,能得到这个数字大小
            int CurrentNum = (((number[0] << 8) & 0xFF00) | (number[1] & 0xFF));
            //不在这个范围说明这两个字节不是unicode
            if (CurrentNum > 0xFEFE || CurrentNum < 0xA1A1) {
                return 0;
            }
        }
        return 1;

    }

    /**
     * 简单的字符串类型判别,如果是GBK编码，则返回1
     *
     * @param firstBytes 字符数组
     * @param sLen       数组长度
     * @return 字节数据所属类型
     */
    private static int isGbk(byte[] firstBytes, int sLen) {
        // Cloned so the space replacement below does not alter the caller's array.
        byte[] content = firstBytes.clone();
        int len = sLen;
        int[] number = new int[2];

        for (int i = 0; i < len; i += 2) {
            number[0] = (content[i] & 0xFF);

            //首字节小于0x80为单字节字符，只前进一个字节
            if (number[0] < 0x80) {
                i -= 1;
                continue;
            }

            if (i + 1 >= len) {
                break;
            }
            number[1] = (content[i + 1] & 0xFF);

            //先将高字节左移8位，再与低字节做或,能得到这个数字大小
            int CurrentNum = ((number[0] << 8 & 0xFF00) | number[1] & 0xFF);

            //不在0x8140到0xFEFE之间则不是GBK
            if (CurrentNum > 0xFEFE || CurrentNum < 0x8140) {
                return 0;
            }
            //这些区间内的字节替换为空格
            if ((CurrentNum <= 0xAFFE && CurrentNum >= 0xAAA1)
                    || (CurrentNum <= 0xFEFE && CurrentNum >= 0xF8A1)
                    || (CurrentNum <= 0xA7A0 && CurrentNum >= 0xA140)) {
                content[i] = 0x20;
                content[i + 1] = 0x20;
            }
        }

        return 1;

    }

    /*************************
     *
     * BIG5编码范围：
     第一字节从A1-F9,
     第二字节从40-7E和
     A1-FE
     *
     */
    private static int isBig5(byte[] firstBytes,int sLen) {
        byte[] content = firstBytes;
        int len = sLen;
        for (int i = 0; i < len / 2; i++) {
            int nBuf = content[i] & 0xFF;
            //不在这个范围说明不是BIG5
            if ((nBuf > 0xF97E || nBuf < 0xA140) && (nBuf > 0xF9FE || nBuf < 0xA1A1)) {
                return 0;
            }
        }

        return 1;
    }
}
