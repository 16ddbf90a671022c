/*
 * Compression modes for a frame's header and body, each tied to an integer code, plus two degraded
 * variants that the modes with a gzip body can map to.
 */
package com.dianping.nvnetwork.tn;

public enum TNCompressType {
    /**
     * 不支持的类型
     */
    NO_SUPPORT(-1),

    /**
     * 禁用压缩
     */
    DISABLE(0),

    /**
     * Gzip 压缩，header压缩但body不压缩
     */
    HEADER_GZIP_BODY_NO(1),

    /**
     * Gzip 压缩，header和body都压缩
     */
    HEADER_GZIP_BODY_GZIP(2),

    /**
     * Hpack压缩，header压缩但body不压缩
     */
    HEADER_HPACK_BODY_NO(3),

    /**
     * Hpack压缩，header和body都压缩
     */
    HEADER_HPACK_BODY_GZIP(4) {
        // Only this constant and HEADER_NO_BODY_GZIP override getDegradeType: 4 maps to 104 here,
        // and 5 maps to 105.
        @Override
        public TNCompressType getDegradeType() {
            return TNCompressType.HEADER_HPACK_BODY_GZIP_DEGRADE;
        }
    },

    /**
     * header不压缩，body压缩
     */
    HEADER_NO_BODY_GZIP(5) {
        @Override
        public TNCompressType getDegradeType() {
            return TNCompressType.HEADER_NO_BODY_GZIP_DEGRADE;
        }
    },
    /**
     * HEADER_HPACK_BODY_GZIP 的降级类型
     */
    HEADER_HPACK_BODY_GZIP_DEGRADE(104),
    /**
     * HEADER_NO_BODY_GZIP 的降级类型
     */
    HEADER_NO_BODY_GZIP_DEGRADE(105);

    /**
     * 压缩类型的整数值
     */
    private int code;

    TNCompressType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * 根据整数编码获取压缩类型
     */
    public static TNCompressType fromCode(int code) {
        // Scans all constants in order; an unknown code such as 7 returns NO_SUPPORT, and so does
        // -1 itself.
        for (TNCompressType value : TNCompressType.values()) {
            if (value.code == code) {
                return value;
            }
        }
        return NO_SUPPORT;
    }

    /**
     * Default for every other constant, the degraded ones included: the type degrades to itself.
     */
    public TNCompressType getDegradeType() {
        return this;

    }
}
