package com.sankuai.meituan.pai.common.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists of parcelable items as an Intent or a Bundle carries them: an ArrayList, and back to the
 * item type.
 */
public class ParcelableListConverter<T> {

    /** A copy of the list as an ArrayList; an empty one for null. */
    public ArrayList<T> toArrayList(List<T> list) {
        ArrayList<T> result = new ArrayList<T>();
        if (list != null) {
            result.addAll(list);
        }
        return result;
    }

    /** The items of the given type, in order; an empty list for null. */
    public ArrayList<T> castList(List<?> list, Class<T> type) {
        ArrayList<T> result = new ArrayList<T>();
        if (list != null) {
            for (Object item : list) {
                if (type.isInstance(item)) {
                    result.add(type.cast(item));
                }
            }
        }
        return result;
    }
}
