/*
 * Joins strings with a fixed delimiter: Strings.of(",").join("a","b","c") gives "a,b,c", and a
 * single element comes back unchanged.
 */
package com.sankuai.meituan.android.knb.util;

import java.util.AbstractList;
import java.util.Iterator;

public class Strings {
  private String delimiter;

  public Strings(String delimiter) {
    this.delimiter = delimiter;
  }

  public static Strings of(String delimiter) {
    return new Strings(delimiter);
  }

  /**
   * Returns null for a null array; otherwise returns an iterator over a read-only list view of the
   * array.
   */
  public static Iterator<String> arrayIterator(final String... elements) {
    if (elements == null) {
      return null;
    }

    return new AbstractList<String>() {

      @Override
      public String get(int location) {
        return elements[location];
      }

      @Override
      public int size() {
        return elements.length;
      }

    }.iterator();
  }

  public String join(String... elements) {
    if (elements == null || elements.length <= 0) {
      // A null or empty argument list yields the delimiter itself rather than an empty string.
      return delimiter;
    }
    Iterator<String> it = arrayIterator(elements);
    if (it != null) {
      StringBuilder sb = new StringBuilder();
      if(it.hasNext()) {
        sb.append(it.next());
        while(it.hasNext()) {
          sb.append(delimiter).append(it.next());
        }
      }
      return sb.toString();
    }

    return delimiter;
  }
}
