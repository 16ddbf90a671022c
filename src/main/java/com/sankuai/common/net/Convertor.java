/*
 * Parses a network or cached response stream into the result type.
 */
package com.sankuai.common.net;

import java.io.InputStream;

public interface Convertor<T> {
    public T convert(InputStream is);
}
