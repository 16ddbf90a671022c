package com.meituan.android.common.candy;

import java.net.URI;

/**
 * Picks the signature version for a request's URI; CandyBaseMaterial takes its answer over the
 * configured version.
 */
public interface IWhiteListFilter {
    CandyVersion filter(URI uri);
}
