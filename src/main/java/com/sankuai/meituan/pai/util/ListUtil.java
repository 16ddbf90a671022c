/*
 * Converts lists to ArrayList for one element type T. An ArrayList input is returned as the same
 * instance, other lists are copied element by element, and a supertype list can be filtered down
 * to the elements that are instances of a given class.
 */
package com.sankuai.meituan.pai.util;

import java.util.ArrayList;
import java.util.List;

public class ListUtil<T> {

    public ArrayList<T> convertToArrayList(List<T> tList) {
        // The caller gets the argument itself back here, so changes to the result also change the
        // argument.
        if (tList instanceof ArrayList<?>) {
            @SuppressWarnings("unchecked")
            ArrayList<T> retArrayList = (ArrayList<T>) tList;
            return retArrayList;
        }

        return cloneToArrayList(tList);
    }

    @SuppressWarnings("unchecked")
    public ArrayList<T> convertToSubclassArrayList(List<? super T> superList, Class<T> clazz) {
        if (superList == null) {
            return null;
        }

        ArrayList<T> retList = new ArrayList<T>();
        for (Object element:superList) {
            if (clazz.isInstance(element)) {
                retList.add((T) element);
            }
        }

        return retList;
    }

    public ArrayList<T> cloneToArrayList(List<T> tList) {
        ArrayList<T> retArrayList = new ArrayList<T>();

        // A null list yields an empty list, whereas convertToSubclassArrayList returns null.
        if (tList != null) {
            for (T element : tList) {
                retArrayList.add(element);
            }
        }

        return retArrayList;
    }
}
