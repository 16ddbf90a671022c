package com.dianping.imagemanager.image.cache.disklrucache;

import java.nio.charset.Charset;

/**
 * The charset of the disk cache's journal.
 */
final class Util {
    static final Charset DEFAULT_CHARSET = Charset.forName("US-ASCII");

    private Util() {
    }
}
