package com.dianping.imagemanager.image.loader;

/**
 * Where a session is: made, looking in the disk cache, downloading, decoding, or done.
 */
enum SessionState {
    INIT,
    CACHE_CHECKING,
    HTTP_REQUIRING,
    DECODING,
    FINISHED
}
