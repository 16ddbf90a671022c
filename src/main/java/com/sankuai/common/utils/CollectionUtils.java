/*
 * Holds a null-safe emptiness test: null and empty collections both count as empty.
 */
package com.sankuai.common.utils;

import java.util.Collection;

public class CollectionUtils {

    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
