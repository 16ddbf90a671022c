package com.meituan.passport.pojo;

import com.meituan.passport.clickaction.Param;

/**
 * An option of a list: the key that a click hands back, and the name that the list shows.
 */
public class KeyValue {
    public String key;
    public Param<String> value;
}
