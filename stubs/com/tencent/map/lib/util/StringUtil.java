// Stand-in for the Tencent map SDK's string helper (com.tencent.map.lib.util.StringUtil): only the
// empty check that the picture edit page calls.
package com.tencent.map.lib.util;

public class StringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
